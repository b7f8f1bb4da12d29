package net.taltaria.lottery.widget.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid's adapter and puts a header row before the first item of each section: blank
 * cells end the row before it, and the header cell, as wide as the grid, is followed by blank
 * cells to the row's end.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

	private static final int BLANK = -1;

	private final Context mContext;
	private final ListAdapter mBaseAdapter;
	private final int mSectionResourceId;
	private final int mHeaderLayoutResId;
	private final int mHeaderTextViewResId;
	private GridView mGridView;
	private Section[] mSections = new Section[0];
	// Per grid position: the wrapped adapter's position, BLANK, or -2 - the section index.
	private ArrayList<Integer> mCells = new ArrayList<Integer>();

	public static class Section {
		int firstPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	public SimpleSectionedGridAdapter(Context context, ListAdapter baseAdapter, int sectionResourceId,
			int headerLayoutResId, int headerTextViewResId) {
		mContext = context;
		mBaseAdapter = baseAdapter;
		mSectionResourceId = sectionResourceId;
		mHeaderLayoutResId = headerLayoutResId;
		mHeaderTextViewResId = headerTextViewResId;
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	public void setSections(Section[] sections) {
		mSections = sections.clone();
		Arrays.sort(mSections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * The wrapped adapter's position of a grid position, negative for a header or blank cell.
	 */
	public int sectionedPositionToPosition(int sectionedPosition) {
		return mCells.get(sectionedPosition);
	}

	@Override
	public int getCount() {
		// The grid knows its column count once measured, so the cells are laid out again here.
		int columns = Math.max(1, mGridView.getNumColumns());
		ArrayList<Integer> cells = new ArrayList<Integer>();
		int section = 0;
		for (int i = 0; i < mBaseAdapter.getCount(); i++) {
			for (; section < mSections.length && mSections[section].firstPosition <= i; section++) {
				while (cells.size() % columns != 0) {
					cells.add(BLANK);
				}
				cells.add(-2 - section);
				for (int c = 1; c < columns; c++) {
					cells.add(BLANK);
				}
			}
			cells.add(i);
		}
		mCells = cells;
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		int cell = mCells.get(position);
		return cell >= 0 ? mBaseAdapter.getItem(cell) : cell == BLANK ? null : mSections[-2 - cell].title;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int cell = mCells.get(position);
		return cell >= 0 && mBaseAdapter.isEnabled(cell);
	}

	@Override
	public int getViewTypeCount() {
		return mBaseAdapter.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int cell = mCells.get(position);
		if (cell >= 0) {
			return mBaseAdapter.getItemViewType(cell);
		}
		return mBaseAdapter.getViewTypeCount() + (cell == BLANK ? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int cell = mCells.get(position);
		if (cell >= 0) {
			return mBaseAdapter.getView(cell, convertView, parent);
		}
		if (cell == BLANK) {
			return convertView != null ? convertView : new View(mContext);
		}
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
		View header = view.findViewById(mHeaderLayoutResId);
		header.getLayoutParams().width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
		((TextView) view.findViewById(mHeaderTextViewResId)).setText(mSections[-2 - cell].title);
		return view;
	}
}
