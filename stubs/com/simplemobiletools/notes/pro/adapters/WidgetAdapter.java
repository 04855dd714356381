// Stand-in for the Simple Notes widget's row factory: one list row per line of the note text in the intent.
package com.simplemobiletools.notes.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetAdapter implements RemoteViewsService.RemoteViewsFactory {
    public static final String EXTRA_NOTE_TEXT = "note_text";

    private final Context context;
    private final Intent intent;
    private final List<String> lines = new ArrayList<>();

    public WidgetAdapter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        lines.clear();
        String text = intent.getStringExtra(EXTRA_NOTE_TEXT);
        if (text != null && !text.isEmpty()) lines.addAll(Arrays.asList(text.split("\r?\n", -1)));
    }

    @Override
    public void onDestroy() {
        lines.clear();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
        row.setTextViewText(android.R.id.text1, lines.get(position));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
