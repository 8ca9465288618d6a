package com.lanvelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode (or a film's single video). Travels as the "videoInfo" Intent extra and, in lists,
 * inside the "seasonMap" extra: a Parcel writes that HashMap as a map and each VideoInfo in it
 * through its Parcelable form, so it needs no Serializable (which would make putExtra ambiguous).
 */
public class VideoInfo implements Parcelable {

    private int videoid;
    private String videoname;
    private int season;
    private int episode;
    private String subtitle;
    private String p2purl;

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        videoid = in.readInt();
        videoname = in.readString();
        season = in.readInt();
        episode = in.readInt();
        subtitle = in.readString();
        p2purl = in.readString();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoid);
        dest.writeString(videoname);
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeString(subtitle);
        dest.writeString(p2purl);
    }

    public int getVideoid() {
        return videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public String getP2purl() {
        return p2purl;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setP2purl(String p2purl) {
        this.p2purl = p2purl;
    }
}
