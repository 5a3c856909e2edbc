package com.renrafen.launcher.first;

import com.renrafen.launcher.view.LauncherPreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of skin loading: an optional default skin, an optional chosen skin and two lists.
 */
public class SkinSelection {
    private LauncherPreviewView.SkinPreview defaultSkin;
    private LauncherPreviewView.SkinPreview chosenSkin;
    private final List<LauncherPreviewView.SkinPreview> expandSkins = new ArrayList<>();
    private final List<LauncherPreviewView.SkinPreview> packageSkins = new ArrayList<>();

    public void addExpandSkin(LauncherPreviewView.SkinPreview skinPreview) {
        expandSkins.add(skinPreview);
    }
    public List<LauncherPreviewView.SkinPreview> getExpandSkins(){return expandSkins;}

    public void addPackageSkin(LauncherPreviewView.SkinPreview skinPreview) {
        packageSkins.add(skinPreview);
    }

    public void setDefaultSkin(LauncherPreviewView.SkinPreview defaultSkin) {
        this.defaultSkin = defaultSkin;
    }

    public void setChosenSkin(LauncherPreviewView.SkinPreview chosenSkin) {
        this.chosenSkin = chosenSkin;
    }

    public LauncherPreviewView.SkinPreview getDefaultSkin() {
        return defaultSkin;
    }

    public LauncherPreviewView.SkinPreview getChosenSkin() {
        return chosenSkin;
    }

    public boolean hasChosenSkin(){
        return this.chosenSkin != null;
    }

    public int expandSkinCount(){
        return expandSkins.size();
    }
    /**
     * The default skin is not counted.
     */
    public boolean hasAnySkin(){
        return !expandSkins.isEmpty() || !packageSkins.isEmpty();
    }

    /**
     * Prefers the first expand skin, then the first package skin. With both lists empty,
     * chosenSkin stays unchanged.
     */
    public void chooseDefaultSkin() {
        if (!expandSkins.isEmpty()) {
            setChosenSkin(expandSkins.get(0));
        } else if (!packageSkins.isEmpty()){
            setChosenSkin(packageSkins.get(0));
        }
    }

    /**
     * Returns a new list ordered default, package skins, then expand skins. For example, a default
     * plus 1 package and 2 expand skins gives 4 entries, with the default at index 0.
     */
    public List<LauncherPreviewView.SkinPreview> getAllSkins() {
        List<LauncherPreviewView.SkinPreview> skinPreviews = new ArrayList<>();
        if (defaultSkin != null) {
            skinPreviews.add(defaultSkin);
        }
        skinPreviews.addAll(packageSkins);
        skinPreviews.addAll(expandSkins);

        return skinPreviews;
    }

}
