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
    private final List<LauncherPreviewView.SkinPreview> packageSkins = new ArrayList<>();
    private final List<LauncherPreviewView.SkinPreview> expandSkins = new ArrayList<>();

    public void addPackageSkin(LauncherPreviewView.SkinPreview skinPreview) {
        packageSkins.add(skinPreview);
    }
    public List<LauncherPreviewView.SkinPreview> getPackageSkins(){return packageSkins;}

    public void addExpandSkin(LauncherPreviewView.SkinPreview skinPreview) {
        expandSkins.add(skinPreview);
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

    public int packageSkinCount(){
        return packageSkins.size();
    }
    /**
     * The default skin is not counted.
     */
    public boolean hasAnySkin(){
        return !packageSkins.isEmpty() || !expandSkins.isEmpty();
    }

    /**
     * Prefers the first package skin, then the first expand skin. With both lists empty,
     * chosenSkin stays unchanged.
     */
    public void chooseDefaultSkin() {
        if (!packageSkins.isEmpty()) {
            setChosenSkin(packageSkins.get(0));
        } else if (!expandSkins.isEmpty()){
            setChosenSkin(expandSkins.get(0));
        }
    }

    /**
     * Returns a new list ordered default, expand skins, then package skins. For example, a default
     * plus 1 expand and 2 package skins gives 4 entries, with the default at index 0.
     */
    public List<LauncherPreviewView.SkinPreview> getAllSkins() {
        List<LauncherPreviewView.SkinPreview> skinPreviews = new ArrayList<>();
        if (defaultSkin != null) {
            skinPreviews.add(defaultSkin);
        }
        skinPreviews.addAll(expandSkins);
        skinPreviews.addAll(packageSkins);

        return skinPreviews;
    }

}
