/*
 * Backs a two-page ViewPager for one series. The first page is a details page that fills its views
 * from the launching intent's series, falling back to the series being downloaded; the second is
 * the episode list. Both fragments are built in the constructor and returned by index, so the
 * pager always gets the same two instances.
 */
package hk.jalrera.epodcast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import hk.jalrera.epodcast.lazyimageloader.ImageLoader;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.series.episodes.EpisodeFragment;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.Utils;

/**
 * The two pages of the series screen: page 0 is the series' details, page 1 its episodes. The
 * pages are made once and kept, so getItem hands back the page that is on screen.
 */
public class SeriesDetailsTabsPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages;

    public SeriesDetailsTabsPagerAdapter(FragmentManager fm, Context context, String screenType) {
        super(fm);
        // Array order is the tab order: index 0 is details, index 1 is episodes.
        pages = new Fragment[]{new SeriesDetailsFragment(), new EpisodeFragment()};
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public int getCount() {
        // Always 2, matching the fixed array.
        return pages.length;
    }

    /**
     * The "details" page: the series of the screen's "searchResult" extra, or the one being
     * downloaded.
     */
    public static class SeriesDetailsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view itself.
            View view = inflater.inflate(R.layout.mycontent_series_details, container, false);
            Series series = getActivity().getIntent().getParcelableExtra("searchResult");
            if (series == null) {
                // Used when the screen was opened without a series extra; this is static state
                // shared with the download code.
                series = Constants.seriesDownloadInProgress;
            }
            // With neither source available, the layout keeps its default texts and image.
            if (series != null) {
                // Title and description pass through the localized-name lookup; level, length,
                // episode count and media type are shown as given.
                text(view, R.id.mycontent_series_detail_seriesTitle, Utils.getLocalizedName(getActivity(), series.getSeriesTitle()));
                text(view, R.id.description_value, Utils.getLocalizedName(getActivity(), series.getSeriesDescription()));
                text(view, R.id.level_value, series.getSeriesLevel());
                text(view, R.id.length_indication_value, series.getSeriesLength());
                text(view, R.id.mycontent_series_detail_episode_count, series.getSeriesNumberOfepisode());
                text(view, R.id.mycontent_series_detail_media_type_text, series.getSeriesMediaType());
                ImageLoader.getInstance(getActivity()).DisplayImage(series.getSeriesIcon(), null,
                        (ImageView) view.findViewById(R.id.mycontent_series_detail_seriesicon), null, 0);
            }
            return view;
        }

        /**
         * Every id passed in must exist in mycontent_series_details, or findViewById gives null
         * and setText throws.
         */
        private static void text(View view, int id, String value) {
            ((TextView) view.findViewById(id)).setText(value);
        }
    }
}
