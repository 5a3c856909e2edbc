/*
 * Holds a SkinSelection handed in through the setter and shows the same skin list in two views: a
 * large preview and a thumbnail row. The row reports each pick back to this fragment, which moves
 * the preview to that skin and uses its blurred picture as the page background. The apply button
 * reads the skin the preview is showing, sends it to the Launcher as a CHANGE_SKIN intent and
 * closes the hosting activity with no transition animation.
 */
package com.renrafen.launcher.first.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.first.SelectLinearLayout;
import com.renrafen.launcher.first.SkinSelection;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.skin.Skin;
import com.renrafen.launcher.view.LauncherPreviewView;

import java.util.List;

/**
 * Last first-run step: previews the skins found, lets the user pick one from the thumbnail row,
 * and goes back to the home screen in the pick.
 */
public class StyleSelectFragment extends Fragment implements SelectLinearLayout.SkinChooseListener {
    private SkinSelection skinSelection;
    private LauncherPreviewView previewView;
    private View rootView;

    /**
     * Must be called before onViewCreated; with no selection set, both views stay empty and no
     * pick listener is registered.
     */
    public void setSkinSelection(SkinSelection skinSelection) {
        this.skinSelection = skinSelection;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        previewView = view.findViewById(R.id.lpv_style_preview);
        SelectLinearLayout selectLayout = view.findViewById(R.id.sll_style_select);
        view.findViewById(R.id.btn_style_apply).setOnClickListener(v -> applySkin());
        if (skinSelection != null) {
            List<LauncherPreviewView.SkinPreview> skins = skinSelection.getAllSkins();
            previewView.setSkinsData(skins);
            selectLayout.setSkinsData(skins);
            selectLayout.setOnSkinChooseChange(this);
            // A skin picked earlier wins over the default, so the row starts on the user's own
            // choice when there is one.
            selectLayout.setChooseSkin(skinSelection.hasChosenSkin() ? skinSelection.getChosenSkin() : skinSelection.getDefaultSkin());
        }
    }

    @Override
    public void onSkinChosen(LauncherPreviewView.SkinPreview chosenSkin) {
        // The preview's current skin is what applySkin later sends, so the preview, not the row,
        // decides what is applied.
        previewView.setCurrentSkin(chosenSkin);
        // Only a skin with a blurred picture changes the background; otherwise the previous
        // background stays.
        if (chosenSkin != null && chosenSkin.getBlurredDrawable() != null) {
            rootView.setBackgroundDrawable(chosenSkin.getBlurredDrawable());
        }
    }

    /**
     * The chosen skin goes to the home screen as the theme screens send it (CHANGE_SKIN), which
     * puts it on with its wallpaper.
     */
    private void applySkin() {
        Activity activity = getActivity();
        // A fragment no longer attached has no activity, so nothing is sent or finished.
        if (activity == null) {
            return;
        }
        LauncherPreviewView.SkinPreview chosen = previewView.getCurrentSkinInner();
        // With no current skin no intent is sent, but the activity still finishes, so this step
        // always ends the flow.
        if (chosen != null) {
            Skin skin = chosen.getSkin();
            Intent intent = new Intent(activity, Launcher.class);
            intent.setAction("com.renrafen.launcher.action.CHANGE_SKIN");
            intent.putExtra("launcher_skin_pkg_extra", skin.getSavePkgName(skin.getSkinContext()));
            startActivity(intent);
        }
        activity.finish();
        // Called after finish with zero animation ids, so the activity closes without an exit
        // animation.
        activity.overridePendingTransition(0, 0);
    }
}
