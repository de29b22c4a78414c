/*
 * Shared string keys and HTTP settings. Interface fields are implicitly public, static and final,
 * so any implementing class can use them without qualification.
 */
package hk.jalrera.epodcast;

/**
 * Constants
 * 
 */
public interface PodcastExtra {

	static final int HTTP_TIMEOUT = 30;
	static final String HTTP_USER_AGENT = "Android/LearnEnglish";

	static final String EXTRA_SERIES = "series";
	static final String EXTRA_EPISODE = "episode";
	static final String EXTRA_EPISODE_LIST = "episode_list";
	static final String EXTRA_EPISODE_DETAIL = "episode_detail";
	static final String EXTRA_EPISODE_EXERCISE = "episode_exercise";
	static final String EXTRA_CARTOON = "cartoon";
	static final String EXTRA_CARTOON_LIST = "cartoon_list";
	static final String EXTRA_CARTOON_POSITION = "cartoon_pos";
	static final String EXTRA_EPISODE_CARTOON = "episode_cartoon";

}
