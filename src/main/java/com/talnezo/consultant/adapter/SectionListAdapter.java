package com.talnezo.consultant.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mivanix.eputils.Logger;
import com.talnezo.consultant.view.PinnedPullToRefreshListView.PinnedHeaderAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flattens a map of section name to items into one list. Section order follows the map's iteration
 * order, so use an ordered map.
 */
public abstract class SectionListAdapter<T> extends BaseAdapter implements PinnedHeaderAdapter {
    protected final LayoutInflater inflater;
    protected Map<String, List<T>> mDatas;

    /**
     * mSections：每个section的名称. mCountsOfEachSection：每个section中的元素数目
     * mPositions：每个section第一个元素在整个列表中的位置
     */
    protected String[] mSections;
    protected int[] mCountsOfEachSection;
    protected int[] mPositions;
    protected int mTotalCount;

    /**
     * The counts are computed once here; if the map is changed in place, setData is needed to
     * recompute them.
     */
    public SectionListAdapter(LayoutInflater inflater, Map<String, List<T>> datas) {
        this.inflater = inflater;
        mDatas = datas;
        updateTotalCount();
    }

    /**
     * 重新设置数据，要更新列表的时候调用这个
     */
    public void setData(Map<String, List<T>> mData) {
        this.mDatas = mData;
        updateTotalCount();
    }

    public Map<String, List<T>> getData() {
        return mDatas;
    }

    /**
     * 更新各section的名称、计数、起始位置以及总数
     */
    private synchronized void updateTotalCount() {
        mTotalCount = 0;
        try {
            int count = mDatas.size();
            Logger.v("SectionListAdapter", "count= " + count);
            mSections = new String[count];
            mCountsOfEachSection = new int[count];
            mPositions = new int[count];

            int index = 0;
            int position = 0;
            Set<Map.Entry<String, List<T>>> dataEntries = mDatas.entrySet();
            for (Map.Entry<String, List<T>> dataEntry : dataEntries) {
                // positions
                mPositions[index] = position;
                // sectionName
                mSections[index] = dataEntry.getKey();
                // counts
                int counts = dataEntry.getValue().size();
                mCountsOfEachSection[index] = counts;

                position += counts;
                Logger.v("SectionListAdapter", "positionOfSection= " + position);
                Logger.v("SectionListAdapter", "i= " + index);

                index++;
            }

            mTotalCount = position;
        } catch (Exception e) {
        }


    }

    /**
     * @see com.talnezo.consultant.view.PinnedPullToRefreshListView.PinnedHeaderAdapter#getPinnedHeaderState(int)
     * @param position
     * @return 0：隐藏，1：显示，2：被推上去
     */
    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = 0;
        // Same offset by one as configurePinnedHeader in the subclasses.
        position -= 1;
        if (mDatas == null || position < 0) {

            return 0;
        }
        // The header should get pushed up if the top item shown
        // is the last item in a section for a particular letter.
        int section = getSectionForPosition(position);
        // The start of the next section; -1 when the current section is the last one.
        realPosition = getPositionForSection(section + 1);

        if (realPosition != -1) {
            // The last row of a section means the next header pushes this one up.
            if (position == realPosition - 1) {

                return PINNED_HEADER_PUSHED_UP;
            } else {

                return PINNED_HEADER_VISIBLE;
            }
        } else {

            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public int getCount() {
        return mTotalCount;
    }

    public T getItemAtPosition(int position) {
        int section = getSectionForPosition(position);
        String title = mSections[section];
        List<T> list = mDatas.get(title);

        int sectionPosition = getPositionForSection(section);
        int secPosition = position - sectionPosition;
        return list.get(secPosition);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 返回section第一个元素的位置，section越界时返回-1
     */
    public int getPositionForSection(int section) {
        // Only the upper bound is checked, so a section of -1 throws.
        if (section >= mPositions.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * 计算得出当前的position属于哪个section，越界时返回-1
     */
    public int getSectionForPosition(int position) {
        // The upper bound uses mTotalCount, so an empty list always gives -1.
        if (position < 0 || position >= mTotalCount) {
            return -1;
        }
        // For a miss, binarySearch returns -(insertion)-1, so -index-2 is the section before the
        // insertion point; for example, with {0,3} and position 4, index is -3, giving section 1.
        // When empty sections share a start, a hit may return any one of them; the row belongs to
        // the last of them, the one that is not empty.
        int index = Arrays.binarySearch(mPositions, position);
        while (index >= 0 && index + 1 < mPositions.length && mPositions[index + 1] == position) {
            index++;
        }
        /*
         * we didn't find the position. binarySearch returns -(This's where the
         * row should be)-1
         */
        return index >= 0 ? index : -index - 2;
    }

}
