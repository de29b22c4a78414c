/*
 * Plain bean for the settings row. SettingsDao.updateCurrentLanguage stores it under its id, which
 * is 0 unless set, while getCurrentLanguage reads only row 1.
 */
package hk.jalrera.epodcast.model.databse;

/**
 * The app's settings row; row id 1 holds the current language ("english", "spanish" or
 * "japanese").
 */
public class Settings {
    private int id;
    private String currentLanguage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}
