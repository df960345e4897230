/*
 * Gives typed access to the files screen: its refresh, send-log and set-time buttons and the text
 * views for phone time, root and URL. inflate builds R.layout.activity_files and passes the root
 * to bind, while bind alone suits a view that is already inflated. Each field is set once, only
 * after bind has found every view, so a caller never sees a half-filled binding; a layout without
 * one of the ids throws instead.
 */
package ru.ts18.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.ts18.player.R;

public final class ActivityFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialButton btnSendLog;

  @NonNull
  public final MaterialButton btnSetTime;

  @NonNull
  public final TextView tvPhoneTime;

  @NonNull
  public final TextView tvRoot;

  @NonNull
  public final TextView tvUrl;

  private ActivityFilesBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRefresh,
      @NonNull MaterialButton btnSendLog, @NonNull MaterialButton btnSetTime,
      @NonNull TextView tvPhoneTime, @NonNull TextView tvRoot, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnSendLog = btnSendLog;
    this.btnSetTime = btnSetTime;
    this.tvPhoneTime = tvPhoneTime;
    this.tvRoot = tvRoot;
    this.tvUrl = tvUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attach; the root must be added to a window
    // or parent by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used here only to build layout params; attachToParent true needs
    // a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilesBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, breaks out with its id.
    int id;
    missingId: {
      // Views are looked up in this fixed order, so with several ids absent the error names the
      // earliest one, btnRefresh before btnSendLog and so on.
      id = R.id.btnRefresh;
      MaterialButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnSendLog;
      MaterialButton btnSendLog = ViewBindings.findChildViewById(rootView, id);
      if (btnSendLog == null) {
        break missingId;
      }

      id = R.id.btnSetTime;
      MaterialButton btnSetTime = ViewBindings.findChildViewById(rootView, id);
      if (btnSetTime == null) {
        break missingId;
      }

      id = R.id.tvPhoneTime;
      TextView tvPhoneTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTime == null) {
        break missingId;
      }

      id = R.id.tvRoot;
      TextView tvRoot = ViewBindings.findChildViewById(rootView, id);
      if (tvRoot == null) {
        break missingId;
      }

      id = R.id.tvUrl;
      TextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast even when every
      // child view was found.
      return new ActivityFilesBinding((LinearLayout) rootView, btnRefresh, btnSendLog, btnSetTime,
          tvPhoneTime, tvRoot, tvUrl);
    }
    // Turns the numeric id back into its resource name, such as ru.ts18.player:id/tvUrl, so the
    // exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
