/*
 * Binds series as groups and their episodes as children of an expandable list. For each episode
 * row it draws the progress colour, download state and favourite mark, and routes row taps to
 * play, download, favourite, reset or delete. Each child bind stores its inflated view on the
 * Episode, so updateListUI and updateUIAfterInstallation can later change that row's wheel and
 * icon directly, reading progress from Constants.dataMap, which is keyed by series id and then
 * episode id. startDownload fills that map and starts DownloadManagerService; at 100 percent
 * updateListUI drops the entry, stores status 5 and reloads the group with updateList. Reset and
 * delete go through the inner Handler, which works on the static episodes list that
 * sendEditMessage sets just before posting.
 */
package hk.jalrera.epodcast.series;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.todddavies.components.progressbar.ProgressWheel;

import hk.jalrera.epodcast.R;
import hk.jalrera.epodcast.database.dao.EpisodeDao;
import hk.jalrera.epodcast.database.dao.GlossaryDao;
import hk.jalrera.epodcast.database.dao.QuestionsDao;
import hk.jalrera.epodcast.database.dao.RecentlyPlayedDao;
import hk.jalrera.epodcast.database.dao.SeriesDao;
import hk.jalrera.epodcast.database.dao.TapeScriptDao;
import hk.jalrera.epodcast.database.dao.UserResponseDao;
import hk.jalrera.epodcast.lazyimageloader.ImageLoader;
import hk.jalrera.epodcast.model.ProgressData;
import hk.jalrera.epodcast.model.Series;
import hk.jalrera.epodcast.model.databse.Episode;
import hk.jalrera.epodcast.series.episodes.AudioTSActivity;
import hk.jalrera.epodcast.series.episodes.VideoTSActivity;
import hk.jalrera.epodcast.utils.Constants;
import hk.jalrera.epodcast.utils.DownloadManagerService;
import hk.jalrera.epodcast.utils.NetworkUtil;
import hk.jalrera.epodcast.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesFilterListAdapter extends BaseExpandableListAdapter {
    /**
     * Assigned only in startDownload's branch for a series that is not yet in Constants.dataMap.
     */
    private ProgressData progressData;
    private ImageLoader imageLoader;
    /**
     * Progress status of the row last bound; addDataForMenuItem overwrites it on each bind and
     * picks the status line colour from it: 1 grey, 2 orange, 3 green, and any other value leaves
     * the layout's colour.
     */
    private int statusCode = 0;
    /**
     * Static, so the activity given to the newest adapter is the one that every instance, the
     * handler and all click listeners use.
     */
    public static FragmentActivity activity;
    private Typeface typefaceRobotoLight;
    private ArrayList<Series> seriesArrayList;
    public String seriesId;
    private String locale, episodeId, parentFragmentName;
    private Series series;
    /**
     * Static list the handler indexes for reset and delete; sendEditMessage, startDownload and
     * updateList each replace it, so a message acts on whichever list was set last before it is
     * handled.
     */
    public static ArrayList<Episode> episodes;
    /**
     * Copied to Constants.seriesDownloadInProgress by startDownload when it is not null; no code
     * here assigns it.
     */
    protected Series seriesSearchResult;
    /**
     * Static edit-mode flag, read at bind time and on each click; when it is true, rows show reset
     * and delete buttons instead of the download area, and taps never start playback.
     */
    public static boolean isEdit;

    /**
     * handles episode reset and delete requests and shows the matching toast messages
     */

        private Handler handler=new Handler(){
        // The handler is built with no Looper argument, so it runs on the looper of the thread
        // that constructed the adapter; the database work for codes 3 and 4 runs there, and the
        // list refresh is posted to the UI thread before the result toast code is sent back to
        // this same handler.
        @Override
        public void handleMessage(Message msg) {
            // Code 3 resets an episode. It sets progress 1 in memory and in the database, zeroes
            // the media session time, recomputes the series progress from all of its episodes and
            // deletes the stored user responses. Success sends toast code 8 and any exception
            // sends 9.
            if (msg.what == 3) {
                // The position indexes the static episodes list that sendEditMessage set from the
                // tapped row's group, as the delete message does.
                int position = msg.getData().getInt("position");
                Episode episode = episodes.get(position);
                EpisodeDao episodeDao = new EpisodeDao(activity);
                episode.setEpisodeProgress(1);
                try {
                    episodeDao.updateEpisodeProgressStatus(episode.getEpisodeId(), 1);
                    episodeDao.updateEpisodeMediaSessionTime(episode.getEpisodeId(), 0);
                    // The series total is read only after this episode's row has been written, so
                    // the aggregate already counts it as reset.
                    int seriesProgress=episodeDao.getAllEpisodeProgress(episode.getSeriesId());
                    SeriesDao seriesDao = new SeriesDao(activity);
                    seriesDao.updateSeriesProgressStatus(episode.getSeriesId(), seriesProgress);
                    UserResponseDao userResponseDao = new UserResponseDao(activity);
                    userResponseDao.deleteUserResponseData(episode.getEpisodeId());
                    // notifyDataSetChanged must run on the UI thread; the toast code is sent from
                    // inside the same runnable so the toast follows the refresh.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyDataSetChanged();
                                handler.sendEmptyMessage(8);
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyDataSetChanged();
                                handler.sendEmptyMessage(9);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            else if (msg.what == 4) {
                // Code 4 deletes a downloaded episode. It removes the files from external storage,
                // then the recently played, tape script, question and glossary rows. It sets
                // download status 2 in memory and in the database, zeroes the session time and
                // sets both network flags to 1. Success sends toast code 7, failure 10, and steps
                // done before a failure stay done.
                int position = msg.getData().getInt("position");
                EpisodeDao episodeDao = new EpisodeDao(activity);
                TapeScriptDao tapeScriptDao = new TapeScriptDao(activity);
                QuestionsDao questionsDao = new QuestionsDao(activity);
                RecentlyPlayedDao recentlyPlayedDao = new RecentlyPlayedDao(activity);
                GlossaryDao glossaryDao = new GlossaryDao(activity);
                try {
                    // Files are removed first; if that throws, the database is untouched and the
                    // in-memory status keeps its old value.
                    Utils.deleteEpisodeDataFromExternalStorage(episodes.get(position).getSeriesId(), episodes.get(position).getEpisodeId());
                    episodes.get(position).setEpisodeDownloadStatus(2);
                    Episode episode = episodes.get(position);
                    recentlyPlayedDao.deleteRecentlyPlayedEpisodeList(episode.getEpisodeId());
                    tapeScriptDao.deleteTapeScriptData(episode.getEpisodeId());
                    questionsDao.deleteEpisodeData(episode.getEpisodeId());
                    glossaryDao.deleteGlossaryData(episode.getEpisodeId());
                    episodeDao.updateEpisodeDownloadStatus(episode.getEpisodeId(), 2);
                    episodeDao.updateEpisodeSessionTime(episode.getEpisodeId(), 0);
                    episodeDao.setEpisodeDownloadStatusFromNetwork(episode.getEpisodeId(), 1);
                    episodeDao.setEpisodeInstallStatusFromNetwork(episode.getEpisodeId(), 1);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyDataSetChanged();
                                handler.sendEmptyMessage(7);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                notifyDataSetChanged();
                                handler.sendEmptyMessage(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (msg.what == 5) {
                // Codes 5 to 10 only show a toast; 5 and 6 come from the edit buttons when there
                // is nothing to delete or reset, while 7 to 10 report the outcome of codes 4 and
                // 3.
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_NOTHING_TO_DELETE), 1);
            } else if (msg.what == 6) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_NOTHING_TO_RESET), 1);
            } else if (msg.what == 7) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DELETED_SUCCESSFULLY), 1);
            } else if (msg.what == 8) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_RESET_SUCCESSFULL), 1);
            } else if (msg.what == 9) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_RESET_FAIL), 1);
            } else if (msg.what == 10) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DELETED_FAIL), 1);
            } else if (msg.what == 11) {
                Utils.showToastMessage(activity, activity.getResources().getString(R.string.EPISODE_MESSAGE_DOWNLOAD_IN_PROGRESS), 1);
            }
        }
    };
    /**
     * constructor to initialise the adapter parameter
     *
     * @param activity
     * @param seriesArrayList
     */

    public SeriesFilterListAdapter(FragmentActivity activity,ArrayList<Series> seriesArrayList) {
        // Writing the static field here switches every existing adapter to this activity. The
        // locale read below is the JSON key for group titles, and child rows read the locale again
        // on each bind.
        this.activity=activity;
        this.parentFragmentName = "";
        this.seriesArrayList = seriesArrayList;
        this.locale = Utils.getLocale(activity);
    }
    /**
     * this method is used to get series count
     */

    @Override
    public int getGroupCount() {
        return this.seriesArrayList.size();
    }
    /**
     * this method is used to get the children count
     */

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children come straight from the series' episode list, so when updateList replaces that
        // list the count changes on the next refresh.
        return this.seriesArrayList.get(groupPosition).getSeriesEpisodeList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.seriesArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.seriesArrayList.get(groupPosition).getSeriesEpisodeList().get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids shift whenever the list
        // is filtered or reloaded.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /**
     * this method is used to get the series group view like series name and series title
     */

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is never reused. The title is a
            // JSON object of translations, and the entry for the constructor's locale is shown.
            convertView = inflater.inflate(R.layout.series_filter_list_row, null);
            ((ExpandableListView) parent).expandGroup(groupPosition);
            TextView textView = (TextView) convertView.findViewById(R.id.series_name);
            textView.setTypeface(null, Typeface.BOLD);
            Series seriesDetails = (Series) getGroup(groupPosition);
            JSONObject obj;
            // If the title is not valid JSON or lacks the locale key, the exception is printed and
            // the row keeps the layout's default text.
            obj = new JSONObject(seriesDetails.getSeriesTitle());
            textView.setText(obj.getString(locale));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * this method is used to get Episode child item view
     */

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each child is inflated fresh with a new ViewHolder; the holder is not attached to the
        // view, so it lives on only through the listeners that capture it.
        convertView = inflater.inflate(R.layout.mycontent_episode_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.row_container = (LinearLayout) convertView.findViewById(R.id.episode_row_conatiner);
        viewHolder.adView = (LinearLayout) convertView.findViewById(R.id.adView);
        viewHolder.statusLine = (TextView) convertView.findViewById(R.id.statusLine_episode_line);
        viewHolder.episodeName = (TextView) convertView.findViewById(R.id.episode_name);
        viewHolder.episodeDescription = (TextView) convertView.findViewById(R.id.episode_description);
        viewHolder.episodeIdTextView = (TextView) convertView.findViewById(R.id.episodeId);
        viewHolder.downloadLayout = (LinearLayout) convertView.findViewById(R.id.download_layout);
        viewHolder.episodePlayOrDownload = (ImageView) convertView.findViewById(R.id.episode_play_download);
        viewHolder.reset_episode = (ImageView) convertView.findViewById(R.id.reset_episode);
        viewHolder.delete_episode = (ImageView) convertView.findViewById(R.id.delete_episode);
        viewHolder.customProgressBar = (ProgressWheel) convertView.findViewById(R.id.custom_progress_bar);
        viewHolder.episodeSize = (TextView) convertView.findViewById(R.id.episode_size);
        viewHolder.iv_episodeImage = (ImageView) convertView.findViewById(R.id.iv_episodeImage);
        viewHolder.iv_favImage = (ImageView) convertView.findViewById(R.id.iv_favImage);

        viewHolder.thumbnailContainer = (LinearLayout) convertView.findViewById(R.id.mycontent_thumbnail_container);
        viewHolder.seriesThumbnailStub = (ImageView) convertView.findViewById(R.id.mycontent_thumbnail_stub);
        viewHolder.seriesThumbnail = (ImageView) convertView.findViewById(R.id.mycontent_thumbnail);

        ArrayList<Episode> episodeList = ((Series) getGroup(groupPosition)).getSeriesEpisodeList();
        // The row view is stored on the Episode so that progress and install callbacks can reach
        // it later by position; only the view from the latest bind is kept.
        episodeList.get(childPosition).setEpisodeView(convertView);

        addDataForMenuItem(groupPosition, childPosition, episodeList, convertView, parent, viewHolder);

        return convertView;
    }
    /**
     * this method is used to set the episode thumbnail image in episode container
     */

    public void setEpisodeThumbnails(ViewHolder viewHolder, int groupPosition) {
        String iconUrl = seriesArrayList.get(groupPosition).getSeriesIcon();
        // Every episode row shows its series' icon rather than an episode image; the loader
        // singleton gets the container, image, stub and device type.
        imageLoader = ImageLoader.getInstance(activity);
        imageLoader.DisplayImage(iconUrl, viewHolder.thumbnailContainer, viewHolder.iv_episodeImage, viewHolder.seriesThumbnailStub, Utils.getDeviceType(activity));
    }

    /**
     * this method is used to set the certain type data into the episode container
     */

    private void addDataForMenuItem(final int groupPosition, final int childPosition, final ArrayList<Episode> episodes, View view, ViewGroup group, final ViewHolder holder) {
        setBackground(childPosition, view);
        // seriesId is a field that each bind overwrites with this row's series; the progress-map
        // checks below read it.
        seriesId = seriesArrayList.get(groupPosition).getSeriesId();
        holder.adView.setVisibility(View.GONE);
        holder.row_container.setVisibility(View.VISIBLE);

        if (holder.episodeIdTextView != null)
            holder.episodeIdTextView.setText(episodes.get(childPosition).getEpisodeId());

        if (episodes != null) {
            statusCode = episodes.get(childPosition).getEpisodeProgress();

        }
        // Progress values other than 1, 2 and 3 leave the status line colour from the layout.
        if (statusCode == 1) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_grey));
        } else if (statusCode == 2) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_orange));
        } else if (statusCode == 3) {
            holder.statusLine.setBackgroundColor(activity.getResources().getColor(R.color.partial_green));
        }

        JSONObject obj;
        // The locale is read again on each bind, so rows follow a locale change while group titles
        // keep the locale read in the constructor.
        String locale = Utils.getLocale(activity);
        try {
            obj = new JSONObject(episodes.get(childPosition).getEpisodeName());
            holder.episodeName.setText(obj.getString(locale));
            holder.episodeName.setTypeface(typefaceRobotoLight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            obj = new JSONObject(episodes.get(childPosition).getEpisodeDescription());
        } catch (JSONException e) {
            obj = null;


        }
        try {
            if (obj != null) {
                // A missing locale key throws and the catch below clears the description; the
                // literal text "null", in any case, is also shown as empty.
                if (!obj.getString(locale).equalsIgnoreCase("null")) {
                    if (obj.getString(locale).contains(activity.getString(R.string.description_key))) {
                        // The key is used as a regular expression by split. Only the text before
                        // its first match is kept, then cut at the first '(' — e.g. "Daily talk
                        // (part 2)" followed by the key and more text shows "Daily talk ".
                        String[] description = obj.getString(locale).trim().split(activity.getString(R.string.description_key));
                        String[] temp = description[0].split("\\(");
                        holder.episodeDescription.setText(temp[0]);
                    } else {
                        holder.episodeDescription.setText(obj.getString(locale));
                    }
                } else {
                    holder.episodeDescription.setText("");
                }
            } else {
                holder.episodeDescription.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            holder.episodeDescription.setText("");
        }

        if (episodes.get(childPosition).isFavorite()) {
            holder.iv_favImage.setImageDrawable(activity.getDrawable(R.drawable.ic_bookmarked));
        } else {
            holder.iv_favImage.setImageDrawable(activity.getDrawable(R.drawable.ic_bookmark));
        }

        setEpisodeThumbnails(holder, groupPosition);

        if (holder.episodeSize != null) {
            holder.episodeSize.setText(episodes.get(childPosition).getEpisodeSize());
        }

        // Captured once per bind, so the play, download and row listeners act on the status the
        // row had when drawn until it is bound again. Status 1 shows the play icon, 2 the download
        // icon, 3 and 4 the wheel, and 5 the installing image.
        final int episodeDownloadStatus = episodes.get(childPosition).getEpisodeDownloadStatus();

        if (episodeDownloadStatus == 1) {

            holder.customProgressBar.setVisibility(View.GONE);
            holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
            holder.episodePlayOrDownload.setImageResource(R.drawable.ic_playcontent);
            holder.episodeSize.setVisibility(View.VISIBLE);
        } else if (episodeDownloadStatus == 2) {
            holder.customProgressBar.setVisibility(View.GONE);
            holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
            holder.episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);
            holder.episodeSize.setVisibility(View.VISIBLE);
        } else if (episodeDownloadStatus == 3) {

            holder.episodeSize.setVisibility(View.GONE);
            holder.customProgressBar.setVisibility(View.VISIBLE);
            holder.episodePlayOrDownload.setVisibility(View.GONE);
        } else if (episodeDownloadStatus == 4) {
            holder.customProgressBar.setVisibility(View.VISIBLE);
            holder.episodePlayOrDownload.setVisibility(View.GONE);
            holder.episodeSize.setVisibility(View.GONE);
        } else if (episodeDownloadStatus == 5) {
            holder.episodePlayOrDownload.setVisibility(View.GONE);
            holder.episodeSize.setVisibility(View.VISIBLE);
            holder.episodePlayOrDownload.setImageResource(R.drawable.installing);
            holder.customProgressBar.setVisibility(View.GONE);
            // The installing toast fires on every bind of a status 5 row, so each refresh during
            // installation repeats it.
            displayMessage(activity.getResources().getString(R.string.InstallingEpisode));
        } else if (holder.episodePlayOrDownload != null) {
            holder.episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);
        }

        // An entry for this series and episode in the shared map shows the wheel, unless
        // parentFragmentName is "store", which the constructor never sets. An empty map restores
        // the download icon. The non-edit block further down sets the final icon again by status.
        if (!(Constants.dataMap == null || Constants.dataMap.size() == 0)) {
            if (Constants.dataMap.containsKey(seriesId)) {
                if (Constants.dataMap.get(seriesId).containsKey(episodes.get(childPosition).getEpisodeId())) {
                    if (!parentFragmentName.equalsIgnoreCase("store")) {
                        holder.episodePlayOrDownload.setVisibility(View.GONE);
                        holder.customProgressBar.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                    holder.customProgressBar.setVisibility(View.GONE);
                }
            } else {
                if (holder.episodePlayOrDownload != null)
                    holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                if (holder.customProgressBar != null)
                    holder.customProgressBar.setVisibility(View.GONE);
            }
        } else {

            if (holder.customProgressBar != null)
                holder.customProgressBar.setVisibility(View.GONE);
            if (holder.episodePlayOrDownload != null) {
                holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                holder.episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);

            }

            if (holder.episodePlayOrDownload != null)
                holder.episodeSize.setVisibility(View.VISIBLE);


        }

        // The toggle writes the flag to memory and to the database and swaps the icon in place
        // without a list refresh; a SeriesActivity host is then asked to rebuild its items.
        if (holder.iv_favImage != null) {

            final EpisodeDao episodeDao = new EpisodeDao(activity);
            holder.iv_favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (episodes.get(childPosition).isFavorite()) {
                            episodes.get(childPosition).setFavorite(false);
                            episodeDao.updateIsFavourite(episodes.get(childPosition).getEpisodeId(), false);
                            holder.iv_favImage.setImageDrawable(activity.getDrawable(R.drawable.ic_bookmark));
                        } else {
                            episodes.get(childPosition).setFavorite(true);
                            episodeDao.updateIsFavourite(episodes.get(childPosition).getEpisodeId(), true);
                            holder.iv_favImage.setImageDrawable(activity.getDrawable(R.drawable.ic_bookmarked));
                        }
                        if (activity instanceof SeriesActivity) {
                            ((SeriesActivity) activity).addItemsToList();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Positions are stored as tags and read back in the click, which then looks the episode
        // list up in seriesArrayList at click time instead of using the list captured at bind.
        holder.episodePlayOrDownload.setTag(R.id.TAG_SERIES_POSITION, groupPosition);
        holder.episodePlayOrDownload.setTag(R.id.TAG_EPISODE_POSITION, childPosition);

        if (holder.episodePlayOrDownload != null) {
            holder.episodePlayOrDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int position = (Integer) view.getTag(R.id.TAG_EPISODE_POSITION);
                    final int parent_position = (Integer) view.getTag(R.id.TAG_SERIES_POSITION);

                    final ArrayList<Episode> finalEpisodeList = seriesArrayList.get(parent_position).getSeriesEpisodeList();
                    // The episodeId field is overwritten on each tap; startDownload receives it,
                    // and playEpisode later records it.
                    episodeId = finalEpisodeList.get(position).getEpisodeId();

                    // Status 1 outside edit mode plays; statuses 2, 3 and 4 try to queue a
                    // download; status 5 does nothing here.
                    if (episodeDownloadStatus == 1 && !isEdit) {
                        playEpisode(view, position, finalEpisodeList);

                    } else if (episodeDownloadStatus == 2 || episodeDownloadStatus == 3 || episodeDownloadStatus == 4) {

                        // A download starts only on the episode's first click and while the shared
                        // Constants.OnclickCount is below 3; each start adds one, and at 3 or more
                        // taps get the queue-full message. The first-click flag clears only when a
                        // download actually starts.
                        if (finalEpisodeList.get(position).isOnFirstClick() && Constants.OnclickCount < 3) {
                            if (NetworkUtil.isConnected(activity)) {
                                // When connected but not on Wi-Fi, the user is asked first; the
                                // same listener is set on both buttons and acts only on
                                // BUTTON_POSITIVE, so cancel leaves everything unchanged.
                                if (!Utils.checkWifiState(view.getContext()).isConnected()) {
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                finalEpisodeList.get(position).setOnFirstClick(false);
                                                Constants.OnclickCount++;
                                                holder.episodePlayOrDownload.setVisibility(View.GONE);
                                                holder.customProgressBar.setVisibility(View.VISIBLE);
                                                holder.customProgressBar.resetCount();
                                                holder.customProgressBar.invalidate();
                                                if (finalEpisodeList != null) {
                                                    seriesId = finalEpisodeList.get(position).getSeriesId();
                                                }
                                                if (seriesId != null)
                                                    startDownload(seriesId, parent_position, position, episodeId, finalEpisodeList);
                                            }
                                        }
                                    };

                                    showWifiDialog(listener);
                                } else {
                                    finalEpisodeList.get(position).setOnFirstClick(false);
                                    Constants.OnclickCount++;
                                    holder.episodePlayOrDownload.setVisibility(View.GONE);
                                    holder.episodeSize.setVisibility(View.GONE);
                                    // Only this Wi-Fi path sets status 4 on the in-memory episode
                                    // before starting; the dialog path leaves the status as it
                                    // was.
                                    finalEpisodeList.get(position).setEpisodeDownloadStatus(4);
                                    holder.customProgressBar.setVisibility(View.VISIBLE);
                                    holder.customProgressBar.resetCount();
                                    holder.customProgressBar.invalidate();
                                    if (finalEpisodeList != null) {
                                        seriesId = finalEpisodeList.get(position).getSeriesId();
                                    }
                                    if (seriesId != null)
                                        startDownload(seriesId, parent_position, position, episodeId, finalEpisodeList);
                                }
                            } else {
                                displayMessage(activity.getResources().getString(R.string.Network_Not_Found));
                            }
                        } else if (Constants.OnclickCount >= 3) {
                            displayMessage(activity.getResources().getString(R.string.DOWNLADS_ALREADY_IN_QUEUE));
                        } else {
                            displayMessage(activity.getResources().getString(R.string.ALREADY_IN_QUEUE));
                        }
                    }
                }
            });
        }


        // In edit mode the status line, download area and size are hidden, and the reset and
        // delete listeners capture childPosition and this group's episode list.
        if (isEdit) {

            holder.statusLine.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
            holder.episodeSize.setVisibility(View.GONE);
            holder.reset_episode.setVisibility(View.VISIBLE);
            holder.delete_episode.setVisibility(View.VISIBLE);
            // Reset (3) and delete (4) go to the handler, or the "nothing to" toasts (6, 5).
            holder.reset_episode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress 1 is already the reset state, so code 6 is sent instead of a reset.
                    sendEditMessage(episodes.get(childPosition).getEpisodeProgress() != 1 ? 3 : 6, childPosition, episodes);
                }
            });
            holder.delete_episode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only status 1 has downloaded data to delete; any other status gets code 5.
                    sendEditMessage(episodes.get(childPosition).getEpisodeDownloadStatus() == 1 ? 4 : 5, childPosition, episodes);
                }
            });

        } else {
           /*
             This below function will check if episode already in download queue then it will show
             download progress wheel instead of download icon

              */

            if (holder.statusLine != null) {
                holder.statusLine.setVisibility(View.VISIBLE);
            }
            if (holder.downloadLayout != null) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
            }

            // In normal mode the status decides the final icon again, overriding the map check
            // above for statuses 1, 2, 4 and 5; only status 3 still looks at the map.
            if (holder.episodeSize != null && (episodeDownloadStatus == 2)) {
                holder.episodeSize.setVisibility(View.VISIBLE);
                holder.customProgressBar.setVisibility(View.GONE);
                holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                holder.episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);

            } else if (holder.episodeSize != null && episodeDownloadStatus == 1) {
                holder.episodeSize.setVisibility(View.VISIBLE);
                holder.customProgressBar.setVisibility(View.GONE);
                holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                holder.episodePlayOrDownload.setImageResource(R.drawable.ic_playcontent);
            }

            else if (holder.episodeSize != null && episodeDownloadStatus == 5) {
                holder.episodeSize.setVisibility(View.VISIBLE);
                holder.customProgressBar.setVisibility(View.GONE);
                holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                holder.episodePlayOrDownload.setImageResource(R.drawable.installing);
            }

            else if (holder.episodeSize != null && (episodeDownloadStatus == 4)) {
                holder.episodeSize.setVisibility(View.GONE);
                holder.customProgressBar.setVisibility(View.VISIBLE);
                holder.episodePlayOrDownload.setVisibility(View.GONE);
                holder.episodeSize.setVisibility(View.GONE);

            } else if (holder.episodeSize != null && (episodeDownloadStatus == 3)) {
                // Status 3 is kept only while the shared map lists this episode. With an empty map
                // the row is shown as downloadable and the stored status is set back to 2. The
                // in-memory status stays 3 until the list is reloaded.
                if (Constants.dataMap != null && Constants.dataMap.size() > 0) {
                    if (Constants.dataMap.containsKey(seriesId)) {
                        if (Constants.dataMap.get(seriesId).containsKey(episodes.get(childPosition).getEpisodeId())) {
                            if (!parentFragmentName.equalsIgnoreCase("store")) {
                                holder.episodeSize.setVisibility(View.GONE);
                                holder.customProgressBar.setVisibility(View.VISIBLE);
                                holder.episodePlayOrDownload.setVisibility(View.GONE);
                                holder.episodeSize.setVisibility(View.GONE);
                            }
                        } else {
                            holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                            holder.customProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.episodePlayOrDownload != null)
                            holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                        if (holder.customProgressBar != null)
                            holder.customProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    holder.customProgressBar.setVisibility(View.GONE);
                    holder.episodePlayOrDownload.setVisibility(View.VISIBLE);
                    holder.episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);
                    holder.episodeSize.setVisibility(View.VISIBLE);
                    EpisodeDao episodeDao = new EpisodeDao(activity);
                    try {
                        episodeDao.updateEpisodeDownloadStatus(episodes.get(childPosition).getEpisodeId(), 2);
                    } catch (Exception exxe) {
                        exxe.printStackTrace();
                    }
                }
            }

            if (holder.reset_episode != null)
                holder.reset_episode.setVisibility(View.GONE);
            if (holder.delete_episode != null)
                holder.delete_episode.setVisibility(View.GONE);

        }

        episodes.get(childPosition).getEpisodeDownloadStatus();
        // The whole row plays a status 1 episode when tapped outside edit mode; isChildSelectable
        // returns false, so the list's own child click is not used.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (episodeDownloadStatus == 1 && !isEdit) {
                    playEpisode(view, childPosition, episodes);
                }
            }
        });
    }


    /**
     * Posts to the UI thread so it can be called from any thread; a null message shows nothing.
     */
    private void displayMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (message != null)
                    Utils.showToastMessage(activity, message, 2);

            }
        });
    }
    /**
     * this method is used to set the series episode into download manager queue for downloading
     */

    private void startDownload(String seriesId, int Series_position, int episode_position, String episodeId, ArrayList<Episode> episodes) {
        // Makes the given list the shared static one before queueing.
        SeriesFilterListAdapter.episodes =episodes;
        // Constants.dataMap must already exist, since it is used without a null check. A known
        // series gets this entry added to its inner map with status 3; a new series gets a fresh
        // inner map holding only this entry with status 4. Both start at progress 0, which makes
        // updateListUI reset the wheel.
        if (Constants.dataMap.containsKey(seriesId)) {
            Map<String, ProgressData> dataMap = Constants.dataMap.get(seriesId);
            ProgressData progressData = new ProgressData();
            progressData.setProgress(0);
            progressData.setDownloadStatus(3);
            dataMap.put(episodeId, progressData);
            Constants.dataMap.put(seriesId, dataMap);
        } else {
            this.progressData = new ProgressData();
            progressData.setProgress(0);
            progressData.setDownloadStatus(4);
            Map<String, ProgressData> dataMap = new HashMap<String, ProgressData>();
            dataMap.put(episodeId, progressData);
            Constants.dataMap.put(seriesId, dataMap);
        }
        // Constants.seriesId records the series of the most recent download start.
        Constants.seriesId = seriesId;
        if(seriesSearchResult!=null)
            Constants.seriesDownloadInProgress = seriesSearchResult;
             Intent serviceIntent = new Intent(activity, DownloadManagerService.class);

        // Both positions and both ids go to the service; updateListUI accepts a position pair only
        // when the ids at those positions still match.
        serviceIntent.putExtra("Series_id", seriesId);
        serviceIntent.putExtra("parent_position", Series_position);
        serviceIntent.putExtra("position", episode_position);
        serviceIntent.putExtra("episodeId", episodeId);
        serviceIntent.putExtra("episodeCategory", episodes.get(episode_position).getCategory());
        serviceIntent.putParcelableArrayListExtra("episodeList", episodes);

        Bundle bundle = new Bundle();
        bundle.putString("episode_id", episodes.get(episode_position).getEpisodeId());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.logEvent("episode_downloaded", bundle);

        // From API 26 a background start needs startForegroundService, and older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent);
        } else {
            activity.startService(serviceIntent);
        }
    }

    /**
     * Alternates row colours by child position parity, and positions listed in
     * Constants.AD_VIEW_POSITION swap the two colours, e.g. child 3 gets white_bg when listed and
     * row_background when not.
     */
    private void setBackground(int childPosition, View view) throws Resources.NotFoundException {
        if (Constants.AD_VIEW_POSITION.contains(childPosition)) {
            if (childPosition % 2 == 1) {
                view.setBackgroundColor(activity.getResources().getColor(R.color.white_bg));
            } else {
                view.setBackgroundColor(activity.getResources().getColor(R.color.row_background));
            }

        } else {
            if (childPosition % 2 == 1) {
                view.setBackgroundColor(activity.getResources().getColor(R.color.row_background));
            } else {
                view.setBackgroundColor(activity.getResources().getColor(R.color.white_bg));
            }
        }
    }

    private void playEpisode(View view, int position, ArrayList<Episode> finalEpisodeList) {
        // Nothing happens while Constants.isWaitingForInterstitialAd is set, so taps during that
        // wait are dropped.
        if (!Constants.isWaitingForInterstitialAd) {
            Bundle bundle = new Bundle();
            bundle.putString("episode_id", finalEpisodeList.get(position).getEpisodeId());
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            mFirebaseAnalytics.logEvent("episode_played", bundle);
            // Clears the audio player's static track before a new episode is opened.
            AudioTSActivity.audioTrack = null;
            Intent intent;
            // Any media type other than "audio", compared without case, opens the video player.
            if (finalEpisodeList.get(position).getEpisodeMediaType().equalsIgnoreCase("audio")) {
                intent = new Intent(view.getContext(), AudioTSActivity.class);
            } else {
                intent = new Intent(view.getContext(), VideoTSActivity.class);

            }
            intent.putExtra("seriesId", finalEpisodeList.get(position).getSeriesId());
            intent.putExtra("episodeId", finalEpisodeList.get(position).getEpisodeId());
            intent.putExtra("mediaType", finalEpisodeList.get(position).getEpisodeMediaType());
            intent.putExtra("isFromRecent", false);
            startPlayer(view, intent);
            activity.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            // Constants.playedEpisodeid takes the episodeId field, which only the play/download
            // button sets; a tap on the row itself does not change that field first.
            Constants.isEpisodePlayed = true;
            Constants.playedEpisodeid = episodeId;
        }

    }

    /**
     * Opens the player; the episode list adapter passes the intent through its screen's ad step.
     */
    protected void startPlayer(View view, Intent intent) {
        view.getContext().startActivity(intent);
    }

    /**
     * The static list and seriesId are set before posting, because the handler gets only the
     * position from the message and looks the episode up in that list.
     */
    private void sendEditMessage(int what, int position, ArrayList<Episode> episodes) {
        SeriesFilterListAdapter.episodes = episodes;
        seriesId = episodes.get(position).getSeriesId();
        // Sent to the same handler even from the UI thread, so the reset or delete runs later on
        // the handler's looper, not inside the click.
        Message message = handler.obtainMessage(what);
        message.getData().putInt("position", position);
        handler.sendMessage(message);
    }

    private void showWifiDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.DIALOG_TITLE_WIFI_STATE))
                .setMessage(activity.getResources().getString(R.string.DIALOG_MESSAGE_WIFI_NOT_CONNECTED))
                .setPositiveButton(activity.getResources().getString(R.string.DIALOG_PROCEED), listener)
                .setNegativeButton(activity.getResources().getString(R.string.DIALOG_CANCEL), listener)
                .show();
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Per-row view references, filled once per bind and captured by that row's listeners; several
     * uses check fields for null since findViewById returns null when the layout lacks an id.
     */
    class ViewHolder {
        public ProgressWheel customProgressBar;
        public ImageView delete_episode;
        public LinearLayout row_container;
        public LinearLayout adView;
        public TextView statusLine;

        public ImageView seriesThumbnail;
        public ImageView seriesThumbnailStub;
        public LinearLayout thumbnailContainer;
        public TextView episodeName;
        public TextView episodeDescription;
        public TextView episodeSize;
        public TextView episodeIdTextView;
        public ImageView reset_episode;
        public ImageView episodePlayOrDownload;
        public ImageView iv_favImage;
        public ImageView iv_episodeImage;
        public LinearLayout downloadLayout;

    }
    public void updateList(int groupPosition, String seriesIdd) {
       /*
       groupPosition is group position in list ,seriesIdd is seriesId which want to update
        */

        EpisodeDao episodeDao = new EpisodeDao(activity);
        try {
            // The database rows also become the static episodes list, so later handler messages
            // index into this fresh list.
            episodes = episodeDao.getEpisodeListBySeriesId(seriesIdd);

            ArrayList<Episode> tempEpisodeList = new ArrayList<>();
            ArrayList<Episode> episodeList = seriesArrayList.get(groupPosition).getSeriesEpisodeList();
            // Keeps the group's current order and membership: each current episode is swapped for
            // the database row with the same id and unmatched ones are dropped, e.g. current [B,
            // A] with database [A, B, C] gives [B, A].
            for (int i = 0; i < episodeList.size(); i++) {
                for (int j = 0; j < episodes.size(); j++) {
                    if (episodeList.get(i).getEpisodeId().equals(episodes.get(j).getEpisodeId()))
                        tempEpisodeList.add(episodes.get(j));
                }
            }
            // An empty match leaves the old list in place, so an empty lookup never blanks the
            // group.
            if (tempEpisodeList.size() > 0)

                seriesArrayList.get(groupPosition).setSeriesEpisodeList(tempEpisodeList);
            Log.d("TESTLIST", "TESTLIST" + episodes.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The refresh is posted to the UI thread even when the lookup threw; the rebind also
        // stores a new view on each episode.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the contents of the existing list and refreshes directly, so it must be called on
     * the UI thread.
     */
    public void updateListFilter(ArrayList<Series> series) {
        seriesArrayList.clear();
        seriesArrayList.addAll(series);
        notifyDataSetChanged();
    }

    public void updateListUI(int parentPosition, int childPosition, String eId, String sId) {
        // Positions can go stale when the list is reloaded or filtered while a download runs. The
        // positions must still be in the list and both the series id and the episode id must
        // still match at them, otherwise the progress update is dropped.
        if (parentPosition >= seriesArrayList.size() || childPosition >= seriesArrayList.get(parentPosition).getSeriesEpisodeList().size()
                || !sId.equals(seriesArrayList.get(parentPosition).getSeriesId()) || !eId.equals(seriesArrayList.get(parentPosition).getSeriesEpisodeList().get(childPosition).getEpisodeId())) {
            return;
        }
        // Only the view stored at the latest bind is changed; progress updates need no rebind.
        View episodeView = seriesArrayList.get(parentPosition).getSeriesEpisodeList().get(childPosition).getEpisodeView();

        if (episodeView == null)
            return;
        ProgressWheel customProgressBar = (ProgressWheel) episodeView.findViewById(R.id.custom_progress_bar);
        ImageView episodePlayOrDownload = (ImageView) episodeView.findViewById(R.id.episode_play_download);

        // Constants.dataMap must not be null here; an entry with a null ProgressData or a layout
        // without a wheel is skipped.
        if (Constants.dataMap.containsKey(sId)) {
            Map<String, ProgressData> map = Constants.dataMap.get(sId);
            if (map.containsKey(eId)) {
                ProgressData data = map.get(eId);

                if (customProgressBar != null && data != null) {
                    customProgressBar.setVisibility(View.VISIBLE);
                    int progress = data.getProgress();
                    // A progress of 0, as set by startDownload, restarts the wheel before it is
                    // drawn.
                    if (progress == 0) {
                        customProgressBar.resetCount();
                        customProgressBar.invalidate();
                    }
                    // Percent becomes degrees of the wheel: 50 gives 180 and 100 gives 360.
                    customProgressBar.incrementProgress((int) (progress * 3.6), progress);
                    episodePlayOrDownload.setVisibility(View.GONE);
                    // At 100 the entry is removed, the stored status becomes 5 and the group is
                    // reloaded from the database, so the next bind shows the installing state.
                    if (data.getProgress() == 100) {

                        map.remove(eId);

                        Constants.dataMap.put(sId, map);

                        try {
                            EpisodeDao episodeDao = new EpisodeDao(activity);
                            episodeDao.updateEpisodeDownloadStatus(eId, 5);
                        } catch (Exception e) {
                            Log.e("Exception", "UPDATE Exception " + e);
                        }
                        updateList(parentPosition, sId);
                        return;
                    }
                }
            }
        } else {
            // With no entry for the series only the wheel is hidden; the icon keeps whatever state
            // it had.
            customProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * this method is used update after installation of episode is done
     */
    public void updateUIAfterInstallation(int parentPosition, int childPosition, String episodeId, String downladedSeriesId, boolean isPlay) {
        // A row not bound again since the group's last reload has no view yet; the reload then
        // draws it. isPlay picks the play icon, otherwise the download icon, and the group is then
        // reloaded from the database.
        View episodeView = seriesArrayList.get(parentPosition).getSeriesEpisodeList().get(childPosition).getEpisodeView();
        if (episodeView == null) {
            updateList(parentPosition, downladedSeriesId);
            return;
        }
        ProgressWheel customProgressBar = (ProgressWheel) episodeView.findViewById(R.id.custom_progress_bar);
        ImageView episodePlayOrDownload = (ImageView) episodeView.findViewById(R.id.episode_play_download);
        // The icons change only when the stored view has a wheel; in that case the group is then
        // reloaded from the database.
        if (customProgressBar != null) {
            customProgressBar.setVisibility(View.GONE);
            episodePlayOrDownload.setVisibility(View.VISIBLE);
            if (isPlay) {
                episodePlayOrDownload.setImageResource(R.drawable.ic_playcontent);
            } else {
                episodePlayOrDownload.setImageResource(R.drawable.ic_downloadcontent);
            }
            updateList(parentPosition, downladedSeriesId);
        }

    }


    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Combined ids are all 0 and hasStableIds returns false, so rows cannot be told apart by
        // id.
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.seriesArrayList.isEmpty();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }
}
