package com.bribenor.moneyreader.moneyreader.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for the layouts whose fast scroll shows the letter index that the adapter's
 * SectionIndexer gives.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
