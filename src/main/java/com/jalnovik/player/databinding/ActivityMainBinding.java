/*
 * Turns the activity_main layout into an object with one typed field per required view. inflate
 * loads the layout, optionally attaches it to a parent, and passes the root to bind. bind looks up
 * eight child views by ID and fails fast on the first one that is absent. The root must be a
 * ScrollView, because bind casts it. All fields are final and set only in the private constructor,
 * so a binding never changes which views it holds.
 */
package com.jalnovik.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovik.player.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Root of the inflated layout, exposed through getRoot; it is the same view that was passed to
     * bind.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialButton castButton;

    @NonNull
    public final MaterialButton clearSubtitleButton;

    @NonNull
    public final MediaRouteButton mediaRouteButton;

    @NonNull
    public final MaterialButton movieButton;

    @NonNull
    public final TextView movieLabel;

    @NonNull
    public final TextView statusLabel;

    @NonNull
    public final MaterialButton subtitleButton;

    @NonNull
    public final TextView subtitleLabel;

    private ActivityMainBinding(@NonNull ScrollView rootView,
            @NonNull MaterialButton castButton,
            @NonNull MaterialButton clearSubtitleButton,
            @NonNull MediaRouteButton mediaRouteButton,
            @NonNull MaterialButton movieButton,
            @NonNull TextView movieLabel,
            @NonNull TextView statusLabel,
            @NonNull MaterialButton subtitleButton,
            @NonNull TextView subtitleLabel) {
        this.rootView = rootView;
        this.castButton = castButton;
        this.clearSubtitleButton = clearSubtitleButton;
        this.mediaRouteButton = mediaRouteButton;
        this.movieButton = movieButton;
        this.movieLabel = movieLabel;
        this.statusLabel = statusLabel;
        this.subtitleButton = subtitleButton;
        this.subtitleLabel = subtitleLabel;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and false, so the returned root is detached and gets no layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToParent false and adds the view by hand below; a true
        // attachToParent with a null parent makes addView throw a NullPointerException.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs the same lookup as bind, so inflate fails the same way if the layout lacks a
        // required view.
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup currently being tried, so the error after the block can name
        // the view that was not found.
        int id;
        // Each null lookup breaks out of this labeled block; the return inside runs only when all
        // eight views were found.
        missingId: {
            id = R.id.castButton;
            MaterialButton castButton = ViewBindings.findChildViewById(rootView, id);
            if (castButton == null) {
                break missingId;
            }

            id = R.id.clearSubtitleButton;
            MaterialButton clearSubtitleButton = ViewBindings.findChildViewById(rootView, id);
            if (clearSubtitleButton == null) {
                break missingId;
            }

            id = R.id.mediaRouteButton;
            MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
            if (mediaRouteButton == null) {
                break missingId;
            }

            id = R.id.movieButton;
            MaterialButton movieButton = ViewBindings.findChildViewById(rootView, id);
            if (movieButton == null) {
                break missingId;
            }

            id = R.id.movieLabel;
            TextView movieLabel = ViewBindings.findChildViewById(rootView, id);
            if (movieLabel == null) {
                break missingId;
            }

            id = R.id.statusLabel;
            TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
            if (statusLabel == null) {
                break missingId;
            }

            id = R.id.subtitleButton;
            MaterialButton subtitleButton = ViewBindings.findChildViewById(rootView, id);
            if (subtitleButton == null) {
                break missingId;
            }

            id = R.id.subtitleLabel;
            TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (subtitleLabel == null) {
                break missingId;
            }

            // The argument order must match the constructor's parameters; a root that is not a
            // ScrollView throws ClassCastException here.
            return new ActivityMainBinding((ScrollView) rootView, castButton, clearSubtitleButton,
                    mediaRouteButton, movieButton, movieLabel, statusLabel, subtitleButton,
                    subtitleLabel);
        }
        // Example: if only statusLabel is absent, the block exits with id equal to
        // R.id.statusLabel, and its resource name becomes part of the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
