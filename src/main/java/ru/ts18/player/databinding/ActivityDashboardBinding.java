/*
 * Gives typed access to the dashboard screen's two clocks, four tile buttons and status text so
 * callers skip repeated view lookups. Either inflate it, which builds R.layout.activity_dashboard
 * and hands the root to bind, or call bind on a root view you already hold. bind resolves every
 * view once and throws if any is absent, so each public field is set once and is non-null for the
 * life of the object; getRoot returns the top LinearLayout, for setContentView or a parent.
 */
package ru.ts18.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.ts18.player.R;

public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final TextClock date;

  @NonNull
  public final MaterialButton tileFiles;

  @NonNull
  public final MaterialButton tileNav;

  @NonNull
  public final MaterialButton tilePlayer;

  @NonNull
  public final MaterialButton tileTpms;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityDashboardBinding(@NonNull LinearLayout rootView, @NonNull TextClock clock,
      @NonNull TextClock date, @NonNull MaterialButton tileFiles, @NonNull MaterialButton tileNav,
      @NonNull MaterialButton tilePlayer, @NonNull MaterialButton tileTpms,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.clock = clock;
    this.date = date;
    this.tileFiles = tileFiles;
    this.tileNav = tileNav;
    this.tilePlayer = tilePlayer;
    this.tileTpms = tileTpms;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params here; the attach
    // happens below, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      id = R.id.clock;
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.date;
      TextClock date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.tileFiles;
      MaterialButton tileFiles = ViewBindings.findChildViewById(rootView, id);
      if (tileFiles == null) {
        break missingId;
      }

      id = R.id.tileNav;
      MaterialButton tileNav = ViewBindings.findChildViewById(rootView, id);
      if (tileNav == null) {
        break missingId;
      }

      id = R.id.tilePlayer;
      MaterialButton tilePlayer = ViewBindings.findChildViewById(rootView, id);
      if (tilePlayer == null) {
        break missingId;
      }

      id = R.id.tileTpms;
      MaterialButton tileTpms = ViewBindings.findChildViewById(rootView, id);
      if (tileTpms == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityDashboardBinding((LinearLayout) rootView, clock, date, tileFiles, tileNav,
          tilePlayer, tileTpms, tvStatus);
    }
    // Only the first absent view is reported, because the lookups stop at the first null;
    // getResourceName gives a full name such as ru.ts18.player:id/clock for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
