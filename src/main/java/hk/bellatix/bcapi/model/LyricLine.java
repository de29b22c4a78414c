/*
 * Serializable line of timed text, pairing an int time with its text and ordered by time when
 * sorted. Equality and hash use only the time, so two lines at the same time with different text
 * count as equal.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;

public class LyricLine implements Serializable, Comparable<LyricLine> {

	private static final long serialVersionUID = 5478718197414400553L;

	private int time;

	private String text;

    public LyricLine() {
    }

    public LyricLine(int time, String text) {
        this.time = time;
        this.text = text;
    }

	@Override
	public int compareTo(LyricLine o) {
		// Orders by ascending time; the text plays no part.
		return this.time - o.time;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		LyricLine other = (LyricLine) obj;

        if (this.time != other.time) {
            return false;
        }

		return true;
	}

	public String getText() {
		return text;
	}

	public int getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		return prime + time;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(int time) {
		this.time = time;
	}

    @Override
    public String toString() {
        // Example: time 62500 and text Hello print as [62500: Hello].
        return "[" + time + ": " + text + "]";
	}

}
