/*
 * Data holder for a diocese: ids, title, imprint text, image URL, and the imprint phone and mail.
 * Gson's SerializedName maps the keys impressum_phone and impressum_mail onto the m-prefixed
 * fields. The other fields are matched by their own names.
 */
package de.renvivex.andachtsapp.data;

import com.google.gson.annotations.SerializedName;

public class Diocese {
	private int		entityID;
	private int		confessionID;
	private String	title;
    private String impressum;
    private String imageURL;

    @SerializedName("impressum_phone")
    private String mImprintPhone;

    @SerializedName("impressum_mail")
    private String mImprintMail;

    public int getEntityID() {
        return entityID;
    }

    public void setEntityID(int entityID) {
        this.entityID = entityID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The imprint screen shows this value as text when phone and mail are also set. If either is
     * missing, it loads the value in a web view when it matches a web URL, and otherwise ignores
     * it in favour of bundled strings.
     */
    public String getImpressum() {
        return impressum;
    }

    public void setImpressum(String impressum) {
        this.impressum = impressum;
    }

    public int getConfessionID() {
        return confessionID;
    }

    public void setConfessionID(int confessionID) {
        this.confessionID = confessionID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }


	public String getImprintPhone() {
		return mImprintPhone;
	}

	public void setImprintPhone(String imprint_phone) {
		mImprintPhone = imprint_phone;
	}

	public String getImprintMail() {
		return mImprintMail;
	}

	public void setImprintMail(String imprint_mail) {
		mImprintMail = imprint_mail;
	}
}
