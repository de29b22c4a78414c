/*
 * Feeds lyric lines to a list view and highlights the line that the shared LyricManager reports as
 * current. setLyric replaces every item with the lines of a Lyric and refreshes the list. getView
 * reuses or inflates a row and styles it by comparing the row's position with
 * getLyricCurrentLines(). The adapter does not track playback time itself, so the highlight moves
 * only when the manager's time changes and the list is redrawn.
 */
package hk.jalrera.epodcast.player;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.jalrera.epodcast.R;
import hk.bellatix.bcapi.model.Lyric;
import hk.bellatix.bcapi.model.LyricLine;

import java.util.List;

public class LyricAdapter extends ArrayAdapter<LyricLine> {

    private LyricManager lyricManager;

    public LyricAdapter(Context context, LyricManager lyricManager) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        this.lyricManager = lyricManager;
    }

    public void setLyric(Lyric lyric) {
        // Clearing first makes a new lyric replace the old lines instead of being appended to
        // them.
        clear();
        List<LyricLine> lyricLines = lyric.getLyrics();
        for (LyricLine line : lyricLines) {
            add(line);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A recycled row is reused as it is; only a new row is inflated.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.lyric_row, null);
        }

        LyricLine line = getItem(position);

        TextView text = (TextView) row.findViewById(R.id.text);
        text.setText(line.getText());
        Resources res = getContext().getResources();
        // Exactly one position matches. When no line fits the current time the manager returns 0,
        // so the first row is highlighted.
        if (lyricManager.getLyricCurrentLines() == position) {
            text.setBackgroundColor(res.getColor(R.color.lyric_background_highlighted));
            text.setTextColor(res.getColor(R.color.lyric_text));
            text.setShadowLayer(1.0f, -1.0f, -1.0f, res.getColor(R.color.lyric_text_hightlighted_shadow));
        }
        else { 
            text.setBackgroundColor(res.getColor(R.color.lyric_background));
            text.setTextColor(res.getColor(R.color.lyric_text_highlighted));
            // Both branches set the background, the colour and the shadow, because a recycled row
            // keeps whatever style it last had; a radius of 0 removes the shadow.
            text.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        return row;
    }

}
