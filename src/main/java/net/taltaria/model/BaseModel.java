package net.taltaria.model;

import java.io.Serializable;

/**
 * A forum server answer: status "1" is success.
 */
public class BaseModel implements Serializable {

	private String status;

	public boolean isSuccess() {
		return "1".equals(status);
	}
}
