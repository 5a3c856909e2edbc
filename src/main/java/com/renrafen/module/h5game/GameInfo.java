/*
 * Carries one web game's id, icon URL, name and extra text between screens as a Parcelable, and
 * builds the game's detail page URL from the manager's base URL and the id. The parcel constructor
 * has to read the fields in exactly the order that writeToParcel writes them, or values land in
 * the wrong fields.
 */
package com.renrafen.module.h5game;

import android.os.Parcel;
import android.os.Parcelable;

public class GameInfo implements Parcelable{
    int gameId;
    String iconUrl;
    String detailUrl;
    String name;
    String extraInfo;

    GameInfo(int id, String icon, String name, String extraInfo){
        gameId = id;
        // For id 42 this gives baseUrl + "detail?id=42". H5GameActivity later splits such URLs on
        // "id=" to get the id back, so that suffix has to stay last.
        detailUrl = H5GameManager.baseUrl + "detail?id=" + id;
        this.iconUrl = icon;
        this.name = name;
        this.extraInfo = extraInfo;
    }

    protected GameInfo(Parcel in) {
        gameId = in.readInt();
        iconUrl = in.readString();
        detailUrl = in.readString();
        name = in.readString();
        extraInfo = in.readString();
    }


    /**
     * Rebuilds instances from the parcel, for example when a GameInfo is read back as an intent
     * extra.
     */
    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameId);
        dest.writeString(iconUrl);
        dest.writeString(detailUrl);
        dest.writeString(name);
        dest.writeString(extraInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }
    public int getGameId(){return gameId;}
    public String getIconUrl() {
        return iconUrl;
    }
    public String getDetailUrl(){return detailUrl;}
}
