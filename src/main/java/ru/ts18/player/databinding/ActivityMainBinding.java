/*
 * Gives typed access to the player screen: the previous, play and next buttons, album art, seek
 * bar, the two source tabs inside their toggle group and five text views for track and state.
 * inflate builds R.layout.activity_main and passes its root to bind; callers holding an inflated
 * root call bind directly. bind checks fourteen views in field order and either returns a binding
 * with all of them set or throws naming the first one it could not find. The fields are final, so
 * the binding always points at the views of one inflated tree; a fresh inflate gives new views and
 * needs a new binding.
 */
package ru.ts18.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import ru.ts18.player.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPrev;

  @NonNull
  public final ImageView ivArt;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final MaterialButton tabBt;

  @NonNull
  public final MaterialButton tabLocal;

  @NonNull
  public final MaterialButtonToggleGroup toggleGroup;

  @NonNull
  public final TextView tvArtist;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind, after all fourteen views have been found non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnPrev, @NonNull ImageView ivArt,
      @NonNull SeekBar seekBar, @NonNull MaterialButton tabBt, @NonNull MaterialButton tabLocal,
      @NonNull MaterialButtonToggleGroup toggleGroup, @NonNull TextView tvArtist,
      @NonNull TextView tvDuration, @NonNull TextView tvPosition, @NonNull TextView tvSource,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPrev = btnPrev;
    this.ivArt = ivArt;
    this.seekBar = seekBar;
    this.tabBt = tabBt;
    this.tabLocal = tabLocal;
    this.toggleGroup = toggleGroup;
    this.tvArtist = tvArtist;
    this.tvDuration = tvDuration;
    this.tvPosition = tvPosition;
    this.tvSource = tvSource;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a top-level screen: no parent, so no layout params from a container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the parent only shapes layout params, and the
    // explicit addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      id = R.id.btnNext;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.ivArt;
      ImageView ivArt = ViewBindings.findChildViewById(rootView, id);
      if (ivArt == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tabBt;
      MaterialButton tabBt = ViewBindings.findChildViewById(rootView, id);
      if (tabBt == null) {
        break missingId;
      }

      id = R.id.tabLocal;
      MaterialButton tabLocal = ViewBindings.findChildViewById(rootView, id);
      if (tabLocal == null) {
        break missingId;
      }

      id = R.id.toggleGroup;
      // The toggle group is looked up on its own id, apart from the tabBt and tabLocal buttons it
      // may hold, so it also has to be present in the layout.
      MaterialButtonToggleGroup toggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (toggleGroup == null) {
        break missingId;
      }

      id = R.id.tvArtist;
      TextView tvArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvArtist == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; another root type throws
      // ClassCastException after every lookup has passed.
      return new ActivityMainBinding((LinearLayout) rootView, btnNext, btnPlay, btnPrev, ivArt,
          seekBar, tabBt, tabLocal, toggleGroup, tvArtist, tvDuration, tvPosition, tvSource,
          tvStatus, tvTitle);
    }
    // Reached only by a break, so id holds the first view not found, for example tvArtist if every
    // view before it was found, and getResourceName turns it into a name such as
    // ru.ts18.player:id/tvArtist for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
