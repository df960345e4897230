/*
 * Binds the activity_tpms layout to typed fields so callers can reach its views without their own
 * lookups. Callers use one of the inflate methods, or call bind on a view that is already
 * inflated. Both paths end in bind, which finds each required child by id in a fixed order. It
 * then builds one immutable holder whose root is the layout's LinearLayout. If any required view
 * is absent, no holder is created and a NullPointerException names the first missing id.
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

public final class ActivityTpmsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to LinearLayout, so the layout's root
   * element must be a LinearLayout, or bind throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnFallback;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final TextView tvStatus;

  /**
   * The w1 to w4 fields form four groups, each with a Pressure, Status and Temp text view. Every
   * group is bound the same way, and each field is final and set once in the constructor.
   */
  @NonNull
  public final TextView w1Pressure;

  @NonNull
  public final TextView w1Status;

  @NonNull
  public final TextView w1Temp;

  @NonNull
  public final TextView w2Pressure;

  @NonNull
  public final TextView w2Status;

  @NonNull
  public final TextView w2Temp;

  @NonNull
  public final TextView w3Pressure;

  @NonNull
  public final TextView w3Status;

  @NonNull
  public final TextView w3Temp;

  @NonNull
  public final TextView w4Pressure;

  @NonNull
  public final TextView w4Status;

  @NonNull
  public final TextView w4Temp;

  private ActivityTpmsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnFallback, @NonNull MaterialButton btnRetry,
      @NonNull TextView tvStatus, @NonNull TextView w1Pressure, @NonNull TextView w1Status,
      @NonNull TextView w1Temp, @NonNull TextView w2Pressure, @NonNull TextView w2Status,
      @NonNull TextView w2Temp, @NonNull TextView w3Pressure, @NonNull TextView w3Status,
      @NonNull TextView w3Temp, @NonNull TextView w4Pressure, @NonNull TextView w4Status,
      @NonNull TextView w4Temp) {
    this.rootView = rootView;
    this.btnFallback = btnFallback;
    this.btnRetry = btnRetry;
    this.tvStatus = tvStatus;
    this.w1Pressure = w1Pressure;
    this.w1Status = w1Status;
    this.w1Temp = w1Temp;
    this.w2Pressure = w2Pressure;
    this.w2Status = w2Status;
    this.w2Temp = w2Temp;
    this.w3Pressure = w3Pressure;
    this.w3Status = w3Status;
    this.w3Temp = w3Temp;
    this.w4Pressure = w4Pressure;
    this.w4Status = w4Status;
    this.w4Temp = w4Temp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * This is the same as passing no parent and false. With no parent, the root's layout parameters
   * from XML are not resolved against any container.
   */
  @NonNull
  public static ActivityTpmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTpmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated without attaching it, because LayoutInflater returns the parent
    // instead of the inflated view when it attaches. bind needs the inflated root itself.
    View root = inflater.inflate(R.layout.activity_tpms, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each of the fifteen required ids is checked, starting with btnFallback and ending with w4Temp.
   * A binding is returned only if all of them are found under rootView.
   */
  @NonNull
  public static ActivityTpmsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    // Each break leaves this labeled block and skips the return, so control falls through to the
    // exception below.
    missingId: {
      id = R.id.btnFallback;
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // no view has the id.
      MaterialButton btnFallback = ViewBindings.findChildViewById(rootView, id);
      if (btnFallback == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.w1Pressure;
      TextView w1Pressure = ViewBindings.findChildViewById(rootView, id);
      if (w1Pressure == null) {
        break missingId;
      }

      id = R.id.w1Status;
      TextView w1Status = ViewBindings.findChildViewById(rootView, id);
      if (w1Status == null) {
        break missingId;
      }

      id = R.id.w1Temp;
      TextView w1Temp = ViewBindings.findChildViewById(rootView, id);
      if (w1Temp == null) {
        break missingId;
      }

      id = R.id.w2Pressure;
      TextView w2Pressure = ViewBindings.findChildViewById(rootView, id);
      if (w2Pressure == null) {
        break missingId;
      }

      id = R.id.w2Status;
      TextView w2Status = ViewBindings.findChildViewById(rootView, id);
      if (w2Status == null) {
        break missingId;
      }

      id = R.id.w2Temp;
      TextView w2Temp = ViewBindings.findChildViewById(rootView, id);
      if (w2Temp == null) {
        break missingId;
      }

      id = R.id.w3Pressure;
      TextView w3Pressure = ViewBindings.findChildViewById(rootView, id);
      if (w3Pressure == null) {
        break missingId;
      }

      id = R.id.w3Status;
      TextView w3Status = ViewBindings.findChildViewById(rootView, id);
      if (w3Status == null) {
        break missingId;
      }

      id = R.id.w3Temp;
      TextView w3Temp = ViewBindings.findChildViewById(rootView, id);
      if (w3Temp == null) {
        break missingId;
      }

      id = R.id.w4Pressure;
      TextView w4Pressure = ViewBindings.findChildViewById(rootView, id);
      if (w4Pressure == null) {
        break missingId;
      }

      id = R.id.w4Status;
      TextView w4Status = ViewBindings.findChildViewById(rootView, id);
      if (w4Status == null) {
        break missingId;
      }

      id = R.id.w4Temp;
      TextView w4Temp = ViewBindings.findChildViewById(rootView, id);
      if (w4Temp == null) {
        break missingId;
      }

      // This line is reached only when all fifteen lookups succeeded, so every argument is
      // non-null.
      return new ActivityTpmsBinding((LinearLayout) rootView, btnFallback, btnRetry, tvStatus,
          w1Pressure, w1Status, w1Temp, w2Pressure, w2Status, w2Temp, w3Pressure, w3Status,
          w3Temp, w4Pressure, w4Status, w4Temp);
    }
    // For example, if btnRetry is absent, id still holds R.id.btnRetry. Its full resource name
    // goes into the message, and the ids after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
