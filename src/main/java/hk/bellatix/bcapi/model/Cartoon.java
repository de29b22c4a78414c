/*
 * Serializable cartoon record holding an id, series id, title, icon and detail links, description
 * and an order value. equals and hashCode use the id alone, while compareTo orders by series id.
 * The two therefore disagree: different cartoons in one series compare as zero yet are not equal.
 */
package hk.bellatix.bcapi.model;

import java.io.Serializable;

public class Cartoon implements Comparable<Cartoon>, Serializable {

	private static final long serialVersionUID = 1853363015346351832L;

	private int id;

	private int seriesId;

	private String title;
	private String iconUrl;
	private String detailUrl;
	private String description;
	private int order;

	@Override
	public int compareTo(Cartoon o) {
		// The sign follows the difference of series ids. Title, id and order take no part in the
		// ordering.
		return this.seriesId - o.seriesId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

        Cartoon other = (Cartoon) obj;

        if (this.id != other.id) {
            return false;
        }

		return true;
	}

	public String getDescription() {
		return description;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getId() {
		return id;
	}

	public int getOrder() {
        return order;
    }

	public int getSeriesId() {
		return seriesId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Only the id feeds the hash, consistent with equals; for example, id 5 gives 36.
		return prime + id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOrder(int order) {
        this.order = order;
    }

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
