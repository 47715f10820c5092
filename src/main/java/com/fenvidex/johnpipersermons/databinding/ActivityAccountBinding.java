/*
 * Binds the activity_account layout to typed fields: its root RelativeLayout and eight descendant
 * views found by id. A caller either calls inflate, which builds the layout and passes the new
 * tree to bind, or calls bind directly on a tree it already has. bind looks up every required id
 * before it constructs anything, so an instance exists only when all eight views were found. If
 * any view is missing, bind throws and names the first missing id.
 */
package com.fenvidex.johnpipersermons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvidex.johnpipersermons.R;

public final class ActivityAccountBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to RelativeLayout, and not looked up by id; getRoot
   * returns it to meet the ViewBinding contract.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bookmark;

  @NonNull
  public final ImageView cont;

  @NonNull
  public final TextView intro;

  @NonNull
  public final RelativeLayout introrel;

  @NonNull
  public final ListView noteList;

  @NonNull
  public final ProgressBar yourListProgress;

  @NonNull
  public final TextView yourListText;

  @NonNull
  public final TextView yourNotes;

  /**
   * The constructor is private, so every instance comes from bind, and each argument has already
   * been checked for null.
   */
  private ActivityAccountBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bookmark,
      @NonNull ImageView cont, @NonNull TextView intro, @NonNull RelativeLayout introrel,
      @NonNull ListView noteList, @NonNull ProgressBar yourListProgress,
      @NonNull TextView yourListText, @NonNull TextView yourNotes) {
    this.rootView = rootView;
    this.bookmark = bookmark;
    this.cont = cont;
    this.intro = intro;
    this.introrel = introrel;
    this.noteList = noteList;
    this.yourListProgress = yourListProgress;
    this.yourListText = yourListText;
    this.yourNotes = yourNotes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This form passes no parent, so the inflated root gets no layout parameters from a parent.
   */
  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater even when nothing is attached, so the root's layout
    // parameters can be built from it; attaching happens separately, below.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // The first missing view jumps out of the block to the error below, with its id kept.
    int id;
    missingId: {
      id = R.id.bookmark;
      ImageView bookmark = ViewBindings.findChildViewById(rootView, id);
      if (bookmark == null) {
        break missingId;
      }

      id = R.id.cont;
      ImageView cont = ViewBindings.findChildViewById(rootView, id);
      if (cont == null) {
        break missingId;
      }

      id = R.id.intro;
      TextView intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.introrel;
      RelativeLayout introrel = ViewBindings.findChildViewById(rootView, id);
      if (introrel == null) {
        break missingId;
      }

      id = R.id.noteList;
      ListView noteList = ViewBindings.findChildViewById(rootView, id);
      if (noteList == null) {
        break missingId;
      }

      id = R.id.yourListProgress;
      ProgressBar yourListProgress = ViewBindings.findChildViewById(rootView, id);
      if (yourListProgress == null) {
        break missingId;
      }

      id = R.id.yourListText;
      TextView yourListText = ViewBindings.findChildViewById(rootView, id);
      if (yourListText == null) {
        break missingId;
      }

      id = R.id.yourNotes;
      TextView yourNotes = ViewBindings.findChildViewById(rootView, id);
      if (yourNotes == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a RelativeLayout; any other root type
      // throws ClassCastException here.
      return new ActivityAccountBinding((RelativeLayout) rootView, bookmark, cont, intro, introrel,
          noteList, yourListProgress, yourListText, yourNotes);
    }
    // Example: if bookmark, cont and intro are found but introrel is not, id still holds
    // R.id.introrel, so the message ends with that id's full package:id/introrel name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
