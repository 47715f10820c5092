/*
 * Binds the activity_audio layout to 42 typed, final fields: the root RelativeLayout and 41
 * descendant views, each found by id. The flow is the same as for any binding: inflate builds the
 * tree and may attach it to a parent, then hands it to bind. bind resolves every id in a fixed
 * order and calls the private constructor only once all of them are non-null. A caller therefore
 * holds either a complete set of views or nothing, because the first absent id ends the lookup
 * with an exception. The fields are set once and never reassigned, so the binding stays valid only
 * as long as the view tree it was built from.
 */
package com.fenvidex.johnpipersermons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvidex.johnpipersermons.R;

public final class ActivityAudioBinding implements ViewBinding {
  /**
   * This is the view passed to bind, not one found by id; getRoot returns it. It is a different
   * view from mainLayout, which bind finds among the root's descendants.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView apps;

  /**
   * The only field of a Material Components type. Its XML id auto_play becomes the camelCase name
   * autoPlay, the same mapping that turns catch_click, dgod_bless, dmy_face, download_message and
   * main_layout into their field names.
   */
  @NonNull
  public final SwitchMaterial autoPlay;

  @NonNull
  public final TextView catchClick;

  @NonNull
  public final RelativeLayout dbuttons;

  @NonNull
  public final TextView dclose;

  @NonNull
  public final TextView dgodBless;

  @NonNull
  public final TextView dmessage;

  @NonNull
  public final TextView dmonthly;

  @NonNull
  public final RelativeLayout dmonthlyrel;

  @NonNull
  public final ImageView dmyFace;

  @NonNull
  public final Button dnothanks;

  @NonNull
  public final Button done3;

  @NonNull
  public final TextView donetime;

  @NonNull
  public final ImageView download;

  @NonNull
  public final RelativeLayout downloadMessage;

  @NonNull
  public final TextView dps;

  @NonNull
  public final Button dsub1;

  @NonNull
  public final TextView endtime;

  @NonNull
  public final RelativeLayout firstrel;

  @NonNull
  public final ImageButton forwardButton;

  @NonNull
  public final ImageView info;

  /**
   * This view is found by id under the root, so it is never the same object as rootView, even
   * though both are RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ScrollView myScrollView;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageView note;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final ListView publicList;

  @NonNull
  public final ProgressBar publicListProgress;

  @NonNull
  public final TextView publicListText;

  @NonNull
  public final TextView publicNotes;

  @NonNull
  public final ImageButton rewindButton;

  @NonNull
  public final ImageView salomon;

  @NonNull
  public final RelativeLayout secondrel;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView share;

  @NonNull
  public final TextView starttime;

  @NonNull
  public final TextView titletext;

  @NonNull
  public final ListView yourList;

  @NonNull
  public final TextView yourListText;

  @NonNull
  public final TextView yourNotes;

  /**
   * The parameters are positional and many neighbours share a type, such as the long runs of
   * TextView and ImageView. If the argument order in bind and this list drift apart, the code
   * still compiles but fields point at the wrong views.
   */
  private ActivityAudioBinding(@NonNull RelativeLayout rootView, @NonNull ImageView apps,
      @NonNull SwitchMaterial autoPlay, @NonNull TextView catchClick,
      @NonNull RelativeLayout dbuttons, @NonNull TextView dclose, @NonNull TextView dgodBless,
      @NonNull TextView dmessage, @NonNull TextView dmonthly, @NonNull RelativeLayout dmonthlyrel,
      @NonNull ImageView dmyFace, @NonNull Button dnothanks, @NonNull Button done3,
      @NonNull TextView donetime, @NonNull ImageView download,
      @NonNull RelativeLayout downloadMessage, @NonNull TextView dps, @NonNull Button dsub1,
      @NonNull TextView endtime, @NonNull RelativeLayout firstrel,
      @NonNull ImageButton forwardButton, @NonNull ImageView info,
      @NonNull RelativeLayout mainLayout, @NonNull ScrollView myScrollView,
      @NonNull ImageButton nextButton, @NonNull ImageView note, @NonNull ImageButton pauseButton,
      @NonNull ImageButton prevButton, @NonNull ListView publicList,
      @NonNull ProgressBar publicListProgress, @NonNull TextView publicListText,
      @NonNull TextView publicNotes, @NonNull ImageButton rewindButton, @NonNull ImageView salomon,
      @NonNull RelativeLayout secondrel, @NonNull SeekBar seekBar, @NonNull ImageView share,
      @NonNull TextView starttime, @NonNull TextView titletext, @NonNull ListView yourList,
      @NonNull TextView yourListText, @NonNull TextView yourNotes) {
    this.rootView = rootView;
    this.apps = apps;
    this.autoPlay = autoPlay;
    this.catchClick = catchClick;
    this.dbuttons = dbuttons;
    this.dclose = dclose;
    this.dgodBless = dgodBless;
    this.dmessage = dmessage;
    this.dmonthly = dmonthly;
    this.dmonthlyrel = dmonthlyrel;
    this.dmyFace = dmyFace;
    this.dnothanks = dnothanks;
    this.done3 = done3;
    this.donetime = donetime;
    this.download = download;
    this.downloadMessage = downloadMessage;
    this.dps = dps;
    this.dsub1 = dsub1;
    this.endtime = endtime;
    this.firstrel = firstrel;
    this.forwardButton = forwardButton;
    this.info = info;
    this.mainLayout = mainLayout;
    this.myScrollView = myScrollView;
    this.nextButton = nextButton;
    this.note = note;
    this.pauseButton = pauseButton;
    this.prevButton = prevButton;
    this.publicList = publicList;
    this.publicListProgress = publicListProgress;
    this.publicListText = publicListText;
    this.publicNotes = publicNotes;
    this.rewindButton = rewindButton;
    this.salomon = salomon;
    this.secondrel = secondrel;
    this.seekBar = seekBar;
    this.share = share;
    this.starttime = starttime;
    this.titletext = titletext;
    this.yourList = yourList;
    this.yourListText = yourListText;
    this.yourNotes = yourNotes;
  }

  /**
   * Returns the view given to bind, not mainLayout or myScrollView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This form has no parent and does not attach, so the root gets no parent-derived layout
   * parameters.
   */
  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when attachToParent is false, so the inflater can create layout
    // parameters that suit it; attaching is done separately, below.
    View root = inflater.inflate(R.layout.activity_audio, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if it throws, the inflated tree has already been added to
    // the parent.
    return bind(root);
  }

  /**
   * The ids are checked in the alphabetical order of their names, apps first and yourNotes last,
   * not in their order within the layout. When several views are missing, the exception names the
   * alphabetically first one.
   */
  @NonNull
  public static ActivityAudioBinding bind(@NonNull View rootView) {
    // The first missing view jumps out of the block to the error below, with its id kept.
    int id;
    // Returning from inside the labeled block skips the error code; each break leaves the block
    // with id still set to the lookup that failed.
    missingId: {
      id = R.id.apps;
      ImageView apps = ViewBindings.findChildViewById(rootView, id);
      if (apps == null) {
        break missingId;
      }

      // findChildViewById is generic and takes its type from this local variable. A view with this
      // id but of another class fails with ClassCastException at this assignment instead of giving
      // null.
      id = R.id.auto_play;
      SwitchMaterial autoPlay = ViewBindings.findChildViewById(rootView, id);
      if (autoPlay == null) {
        break missingId;
      }

      id = R.id.catch_click;
      TextView catchClick = ViewBindings.findChildViewById(rootView, id);
      if (catchClick == null) {
        break missingId;
      }

      id = R.id.dbuttons;
      RelativeLayout dbuttons = ViewBindings.findChildViewById(rootView, id);
      if (dbuttons == null) {
        break missingId;
      }

      id = R.id.dclose;
      TextView dclose = ViewBindings.findChildViewById(rootView, id);
      if (dclose == null) {
        break missingId;
      }

      id = R.id.dgod_bless;
      TextView dgodBless = ViewBindings.findChildViewById(rootView, id);
      if (dgodBless == null) {
        break missingId;
      }

      id = R.id.dmessage;
      TextView dmessage = ViewBindings.findChildViewById(rootView, id);
      if (dmessage == null) {
        break missingId;
      }

      id = R.id.dmonthly;
      TextView dmonthly = ViewBindings.findChildViewById(rootView, id);
      if (dmonthly == null) {
        break missingId;
      }

      id = R.id.dmonthlyrel;
      RelativeLayout dmonthlyrel = ViewBindings.findChildViewById(rootView, id);
      if (dmonthlyrel == null) {
        break missingId;
      }

      id = R.id.dmy_face;
      ImageView dmyFace = ViewBindings.findChildViewById(rootView, id);
      if (dmyFace == null) {
        break missingId;
      }

      id = R.id.dnothanks;
      Button dnothanks = ViewBindings.findChildViewById(rootView, id);
      if (dnothanks == null) {
        break missingId;
      }

      id = R.id.done3;
      Button done3 = ViewBindings.findChildViewById(rootView, id);
      if (done3 == null) {
        break missingId;
      }

      id = R.id.donetime;
      TextView donetime = ViewBindings.findChildViewById(rootView, id);
      if (donetime == null) {
        break missingId;
      }

      id = R.id.download;
      ImageView download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.download_message;
      RelativeLayout downloadMessage = ViewBindings.findChildViewById(rootView, id);
      if (downloadMessage == null) {
        break missingId;
      }

      id = R.id.dps;
      TextView dps = ViewBindings.findChildViewById(rootView, id);
      if (dps == null) {
        break missingId;
      }

      id = R.id.dsub1;
      Button dsub1 = ViewBindings.findChildViewById(rootView, id);
      if (dsub1 == null) {
        break missingId;
      }

      id = R.id.endtime;
      TextView endtime = ViewBindings.findChildViewById(rootView, id);
      if (endtime == null) {
        break missingId;
      }

      id = R.id.firstrel;
      RelativeLayout firstrel = ViewBindings.findChildViewById(rootView, id);
      if (firstrel == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // Found under the root like every other id here; the lookup searches the root's descendants,
      // not the root itself.
      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.myScrollView;
      ScrollView myScrollView = ViewBindings.findChildViewById(rootView, id);
      if (myScrollView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.note;
      ImageView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.pauseButton;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.publicList;
      ListView publicList = ViewBindings.findChildViewById(rootView, id);
      if (publicList == null) {
        break missingId;
      }

      id = R.id.publicListProgress;
      ProgressBar publicListProgress = ViewBindings.findChildViewById(rootView, id);
      if (publicListProgress == null) {
        break missingId;
      }

      id = R.id.publicListText;
      TextView publicListText = ViewBindings.findChildViewById(rootView, id);
      if (publicListText == null) {
        break missingId;
      }

      id = R.id.publicNotes;
      TextView publicNotes = ViewBindings.findChildViewById(rootView, id);
      if (publicNotes == null) {
        break missingId;
      }

      id = R.id.rewindButton;
      ImageButton rewindButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.salomon;
      ImageView salomon = ViewBindings.findChildViewById(rootView, id);
      if (salomon == null) {
        break missingId;
      }

      id = R.id.secondrel;
      RelativeLayout secondrel = ViewBindings.findChildViewById(rootView, id);
      if (secondrel == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.starttime;
      TextView starttime = ViewBindings.findChildViewById(rootView, id);
      if (starttime == null) {
        break missingId;
      }

      id = R.id.titletext;
      TextView titletext = ViewBindings.findChildViewById(rootView, id);
      if (titletext == null) {
        break missingId;
      }

      id = R.id.yourList;
      ListView yourList = ViewBindings.findChildViewById(rootView, id);
      if (yourList == null) {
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

      // The cast needs the layout's top-level view to be a RelativeLayout. The arguments must
      // follow the constructor's parameter order exactly, since the types alone do not catch a
      // swap between, say, starttime and titletext.
      return new ActivityAudioBinding((RelativeLayout) rootView, apps, autoPlay, catchClick,
          dbuttons, dclose, dgodBless, dmessage, dmonthly, dmonthlyrel, dmyFace, dnothanks, done3,
          donetime, download, downloadMessage, dps, dsub1, endtime, firstrel, forwardButton, info,
          mainLayout, myScrollView, nextButton, note, pauseButton, prevButton, publicList,
          publicListProgress, publicListText, publicNotes, rewindButton, salomon, secondrel,
          seekBar, share, starttime, titletext, yourList, yourListText, yourNotes);
    }
    // Example: if apps through dmy_face are all found but dnothanks is missing, id still holds
    // R.id.dnothanks, and getResourceName gives its full package:id/dnothanks form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers of bind and inflate get no compile-time prompt to
    // handle a layout that lacks one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
