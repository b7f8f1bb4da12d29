package net.taltaria.lottery.modules.lotterynumber.model;

import java.io.Serializable;

/** The common parent of the lottery models, so they can travel in intent extras. */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
