/*
 * Shows one community news item in full and lets the user vote for or against it once and share
 * it. The host must pass a News through setNews before the view is built, because onCreateView
 * calls fillNewsData, which reads the item's ID, requests the full item from the server and
 * replaces the field with the reply. Vote and seen state is kept as three sets of news IDs in
 * default SharedPreferences. These sets are read when the view is created and rewritten by the
 * save methods, which also refresh the in-memory fields. Tapping the picture fades in a zoomable
 * overlay and closeExpandedImage fades it out, with imageExpanded recording which end state was
 * last reached.
 */
package net.renberia.appsport.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.MyResponse;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.interfaces.FragmentInteractionInterface;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.ResponseBody;

public class CommunityFragmentDetails extends Fragment {

    private TextView newTitle,newTeam,newDate,newContent,likeCount,dislikeCount;
    private News news;
    private ImageView newImage,pictoDislike,pictoLike;
    private FragmentInteractionInterface mainActivity;
    private View newContainer;
    private SharedPreferences myPrefs;
    /**
     * News IDs stored as strings, loaded from preferences in onCreateView and replaced with the
     * written copy by the matching save method.
     */
    private Set<String> newsLiked,newsUnliked,newsSeen;
    private FrameLayout imageHolder,loader,expandedImageHolder;
    private ProgressBar imageLoader;
    private PhotoView expandedImage;
    /**
     * Becomes true only when the overlay fade-in finishes and false only when the fade-out
     * finishes, so it lags the visible state during each 500 ms animation.
     */
    private boolean imageExpanded;
    // Hold a reference to the current animator,
    // so that it can be canceled mid-way.
    private Animator mCurrentAnimator;

    // Duration of the zoom animation, in milliseconds.
    private int mShortAnimationDuration = 300;

    public CommunityFragmentDetails() {
        // Required empty public constructor
    }

    /**
     * Reads the stored vote sets, binds views and listeners, then starts loading through
     * fillNewsData; setNews must already have been called, since that load and seenLiked read the
     * news ID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        View v = inflater.inflate(R.layout.fragment_community_details, container, false);
        v.findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with the community list through the host stored in
                // onAttach.
                mainActivity.loadFragment(new CommunityFragment(),"community");
            }
        });
        // The sets are read before fillNewsData runs because seenLiked checks the current ID
        // against them.
        newsLiked = myPrefs.getStringSet("newsLiked", new HashSet<String>());
        newsUnliked = myPrefs.getStringSet("newsUnliked", new HashSet<String>());
        newsSeen = myPrefs.getStringSet("newsSeen", new HashSet<String>());

        newTitle = (TextView) v.findViewById(R.id.textTitle);
        imageHolder = (FrameLayout) v.findViewById(R.id.imageHolder);
        newImage = (ImageView) v.findViewById(R.id.imageNews);
        imageLoader = (ProgressBar) v.findViewById(R.id.imageLoader);
        newTeam = (TextView) v.findViewById(R.id.textTeam);
        newDate = (TextView) v.findViewById(R.id.textDate);
        newContent = (TextView) v.findViewById(R.id.textNews);
        likeCount = (TextView) v.findViewById(R.id.text_like_counter);
        dislikeCount = (TextView) v.findViewById(R.id.text_not_like_counter);
        pictoDislike = (ImageView) v.findViewById(R.id.picto_not_like);
        pictoLike = (ImageView) v.findViewById(R.id.picto_like);
        ImageView pictoShare = (ImageView) v.findViewById(R.id.picto_share);
        newContainer = v.findViewById(R.id.newContainer);
        LinearLayout holderShare = (LinearLayout) v.findViewById(R.id.holder_share);

        ImageButton closeBtn = v.findViewById(R.id.close_image);

        loader = (FrameLayout) v.findViewById(R.id.loader);
        expandedImageHolder = (FrameLayout) v.findViewById(R.id.image_expanded_holder);
        expandedImage = (PhotoView) v.findViewById(R.id.image_expanded);

        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the overlay is fully shown. The drawable currently in the
                // thumbnail is copied, so the not_found placeholder is enlarged too if that is
                // what loaded.
                if(!imageExpanded) {
                    expandedImageHolder.setVisibility(View.VISIBLE);
                    expandedImage.setImageDrawable(newImage.getDrawable());
                    expandedImageHolder
                            .animate()
                            .setDuration(500)
                            .alpha(1)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    imageExpanded = true;
                                    expandedImageHolder.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }
        });

        // The close button only takes effect once the fade-in has finished, because
        // closeExpandedImage checks imageExpanded.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExpandedImage();
            }
        });

        pictoLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The vote is recorded locally before the request, so reopening this item keeps
                // both buttons disabled even if the request below fails.
                saveNewsLike(news.getIDNews());

                pictoLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.encourager_user));
                // Disabling both buttons allows a single vote, for or against, per visit.
                pictoLike.setClickable(false);
                pictoDislike.setClickable(false);

                jump(pictoLike);

                // The counter is updated without waiting for the reply: a count of 12 displays 13.
                // The base count comes from whichever copy news holds, the one from setNews or the
                // server reply.
                likeCount.setText(String.valueOf(news.getLikeCounter()+1));

                APIServices APIs = MyAPI.init(getContext(),News.class,"basic");
                // The reply body is not read and the shown counter is not refreshed from it.
                APIs.likeNews(news.getIDNews())
                        .enqueue(new APICallback<ResponseBody>(getContext(), null){
                            @Override
                            public void onSuccess(ResponseBody data) {

                            }
                        });
            }
        });

        pictoDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same steps as the like handler, using the unlike set, the siffler_user drawable,
                // the scale animation and the dislike counter.
                saveNewsUnlike(news.getIDNews());

                pictoDislike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.siffler_user));
                pictoDislike.setClickable(false);
                pictoLike.setClickable(false);
                scale(pictoDislike);

                dislikeCount.setText(String.valueOf(news.getNotLikeCounter()+1));

                APIServices APIs = MyAPI.init(getContext(),News.class,"basic");
                APIs.notlikeNews(news.getIDNews())
                        .enqueue(new APICallback<ResponseBody>(getContext(), null){
                            @Override
                            public void onSuccess(ResponseBody data) {

                            }
                        });
            }
        });
        
        holderShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareNews();
            }
        });

        fillNewsData();

        return v;
    }

    /**
     * Applies the stored vote state to the buttons, then shows the loader and requests the item.
     * On success it fills every view from the reply; on failure it hides the loader and hands over
     * to the base callback.
     */
    public void fillNewsData() {
        boolean [] boolSeenLiked = seenLiked();
        // Liked is tested first, so an ID present in both sets is shown as liked.
        if(boolSeenLiked[0]) {
            pictoLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.encourager_user));
            pictoLike.setClickable(false);
            pictoDislike.setClickable(false);
        }else if(boolSeenLiked[1]){
            pictoDislike.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.siffler_user));
            pictoDislike.setClickable(false);
            pictoLike.setClickable(false);
        }

        APIServices APIs = MyAPI.init(getContext(),News.class,"basic");
        loader.setVisibility(View.VISIBLE);
        // 1 when the news has not been seen yet, 0 otherwise
        APIs.getNotification(news.getIDNews(), boolSeenLiked[2] ? 0 : 1)
                .enqueue(new APICallback<MyResponse<News>>(getContext(),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The user may have left this screen while the request was pending.
                        if (mainActivity != null)
                            mainActivity.loadFragment(new CommunityFragment(), "community");
                    }
                }){
                    @Override
                    public void onSuccess(MyResponse<News> data) {

                        // The reply replaces the item passed to setNews, so later vote clicks add
                        // one to the server's counters.
                        news = data.getData();

                        // Gives day, full month name and year with French month names, in GMT, so
                        // the shown day does not shift with the device time zone.
                        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE);
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String date = format.format(news.getDate());

                        // A null or empty team name hides the team label instead of leaving it
                        // blank.
                        if(news.getTeamName()!=null && news.getTeamName().length()>0) {
                            newTeam.setText(news.getTeamName());
                        }else{
                            newTeam.setVisibility(View.GONE);
                        }

                        newDate.setText(date);
                        newTitle.setText(news.getTitle());
                        newContent.setText(news.getComment());
                        likeCount.setText(String.valueOf(news.getLikeCounter()));
                        dislikeCount.setText(String.valueOf(news.getNotLikeCounter()));

                        // The item is marked seen only after a successful load, so a failed
                        // request sends the flag 1 again on the next visit.
                        if(!boolSeenLiked[2]){
                            saveNewsSeen(news.getIDNews());
                        }

                        if(news.hasImage()){
                            imageHolder.setVisibility(View.VISIBLE);
                            // The News error marker is matched ignoring case and gets the
                            // placeholder straight away, with no network load and no spinner.
                            if(news.getPathImage().equalsIgnoreCase(News.NEWS_ERR_IMG)){
                                imageLoader.setVisibility(View.GONE);
                                newImage.setImageResource(R.drawable.not_found);
                            }else{
                                imageLoader.setVisibility(View.VISIBLE);
                                // Picasso shows not_found if the load fails, and both callback
                                // paths hide the spinner.
                                Picasso.with(getContext()).load(news.getPathImage()).error(R.drawable.not_found)
                                        .into(newImage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                imageLoader.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                imageLoader.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }else{
                            imageHolder.setVisibility(View.GONE);
                            // Without an image the content block fills the parent with 15 dp
                            // margins on the left, top and right and none at the bottom. At
                            // density 2.0 the margin is 30 px.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
                            params.setMargins(margin,margin,margin,0);
                            newContainer.setLayoutParams(params);
                        }

                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFail(boolean servError) {
                        // The loader is hidden before the base class handles the failure.
                        loader.setVisibility(View.GONE);
                        super.onFail(servError);
                    }
                });

    }

    /**
     * Index 0 means liked, 1 disliked and 2 seen, each tested by the ID as a string; for ID 45 the
     * key "45" is looked up in each set.
     */
    private boolean[] seenLiked() {
        boolean [] boolSeenLiked = new boolean[3];
        boolSeenLiked[0] = newsLiked.contains(String.valueOf(news.getIDNews()));
        boolSeenLiked[1] = newsUnliked.contains(String.valueOf(news.getIDNews()));
        boolSeenLiked[2] = newsSeen.contains(String.valueOf(news.getIDNews()));

        return boolSeenLiked;
    }

    /**
     * Copies the stored set, adds the ID, then puts the copy in both the field and preferences;
     * apply writes in the background. Adding an ID that is already present leaves the set
     * unchanged.
     */
    private void saveNewsLike(int ID_news) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // It will always return a new set, so you can edit it!
        Set<String> set = new HashSet<>(myPrefs.getStringSet("newsLiked", new HashSet<String>()));

        // Add your values just like you would in an array
        set.add(String.valueOf(ID_news));
        newsLiked = set;

        // Save the new set
        editor.putStringSet("newsLiked", set);
        // Apply editor changes
        editor.apply();
    }

    /**
     * Same pattern as saveNewsLike, under the newsUnliked key.
     */
    private void saveNewsUnlike(int ID_news) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // It will always return a new set, so you can edit it!
        Set<String> set = new HashSet<>(myPrefs.getStringSet("newsUnliked", new HashSet<String>()));

        // Add your values just like you would in an array
        set.add(String.valueOf(ID_news));
        newsUnliked = set;

        // Save the new set
        editor.putStringSet("newsUnliked", set);
        // Apply editor changes
        editor.apply();
    }

    /**
     * Same pattern as saveNewsLike, under the newsSeen key, called after the first successful load
     * of an item.
     */
    private void saveNewsSeen(int ID_news) {
        SharedPreferences.Editor editor = myPrefs.edit();
        // It will always return a new set, so you can edit it!
        Set<String> set = new HashSet<>(myPrefs.getStringSet("newsSeen", new HashSet<String>()));

        // Add your values just like you would in an array
        set.add(String.valueOf(ID_news));
        newsSeen = set;

        // Save the new set
        editor.putStringSet("newsSeen", set);
        // Apply editor changes
        editor.apply();
    }

    /**
     * Must run before the view is created, because onCreateView reads the ID through seenLiked and
     * fillNewsData.
     */
    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept only if it implements the interface; otherwise mainActivity stays null.
        if (context instanceof FragmentInteractionInterface) {
            mainActivity = (FragmentInteractionInterface) context;
        }
    }

    /**
     * Supplies the context from MainActivityMenu's static getter in place of the fragment's
     * attached one; every getContext call in this class goes through it.
     */
    @Override
    public Context getContext() {
        return MainActivityMenu.getContext();
    }

    private void jump(ImageView pictoLike) {

        // Moves the icon 40 px up and back over 1000 ms. The accelerating interpolator makes the
        // way back down the fastest part.
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(pictoLike, "translationY", 0, -40, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(yAnim);

        animSet.setDuration(1000);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.start();
    }
    private void scale(ImageView pictoDislike) {

        // Grows to 1.5 times its size and back while rotating through eight keyframes between -20
        // and 20 degrees, all within the same 1000 ms.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(pictoDislike, "scaleX", 1.0F, 1.5F,1.0F);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(pictoDislike, "scaleY", 1.0F, 1.5F,1.0F);
        ObjectAnimator rAnim = ObjectAnimator.ofFloat(pictoDislike,"rotation",-20, 0, 20, 0, -20, 0, 20, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(xAnim,yAnim,rAnim);

        animSet.setDuration(1000);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach, such as the load-failure listener, can
        // test for null.
        mainActivity = null;
    }

    /**
     * Animates expandedImage from the thumbnail's on-screen rectangle to a near full-screen one by
     * moving X and Y and scaling from startScale to 1. It also installs a click listener that runs
     * the reverse animation. mCurrentAnimator holds the running set, so a new zoom or a reverse
     * cancels it first.
     */
    private void zoomImageFromThumb(final ImageView expandedImage, final ImageView newImage){
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // The target height is the display height minus 100 px.
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels - 100;
        // Calculate the starting and ending bounds for the zoomed-in image.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect(0, 0, screenWidth, screenHeight);

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds cover the screen. Both are shifted by the
        // offset point, which is the origin for the positioning animation
        // properties (X, Y).
        final Point globalOffset = new Point();
        // Fills startBounds with the visible part of the thumbnail in global coordinates.
        newImage.getGlobalVisibleRect(startBounds);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;
        // Example: a 1080x1820 target and a 540x300 thumbnail give ratios of about 0.59 and 1.8,
        // so the else branch runs. There startScale = 540/1080 = 0.5, startHeight = 910 and
        // deltaHeight = 305, so the start rectangle grows 305 px up and 305 px down to match the
        // target's shape.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // The compound assignment narrows the float delta back to an int pixel coordinate.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        newImage.setAlpha(0f);
        expandedImage.setVisibility(View.VISIBLE);

        expandedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is laid out 210 px shorter than the target height. The centering rule only
        // affects placement inside a RelativeLayout parent.
        lp.height = screenHeight - 210;
        lp.width = screenWidth;
        // center the view
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        expandedImage.setLayoutParams(lp);

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedImage.setPivotX(0f);
        // With the pivot at the top-left corner, scaling keeps that corner on the X and Y values
        // being animated, so position and size stay matched.
        expandedImage.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Both end and cancel clear the reference, so mCurrentAnimator only points at a set that
        // is still running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that the reverse click or a new zoom can cancel this set.
        mCurrentAnimator = set;

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.

        final float startScaleFinal = startScale;
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                // Single-value ofFloat animates from the property's current value, so a reverse
                // started mid-zoom begins where the zoom stopped.
                set.play(ObjectAnimator
                        .ofFloat(expandedImage, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.Y,startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both restore the thumbnail and hide the large view, so an
                // interrupted reverse still leaves the thumbnail showing.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        newImage.setAlpha(1f);
                        expandedImage.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        newImage.setAlpha(1f);
                        expandedImage.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    /**
     * Fades the overlay out over 500 ms and hides it when the fade ends; it does nothing until a
     * fade-in has finished.
     */
    public void closeExpandedImage(){
        if(imageExpanded){
            expandedImageHolder
                    .animate()
                    .setDuration(500)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageExpanded = false;
                            expandedImageHolder.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The flag turns true only after the fade-in ends, so it reads false during that animation.
     */
    public boolean isImageExpanded(){
        return imageExpanded;
    }

    /**
     * Builds a share link from the club and sport IDs in custom.properties and the base path in
     * config.properties. Both IDs must parse as integers, or parseInt throws
     * NumberFormatException. With IDSport 3, IDClub 12 and news ID 45, the link ends in
     * /?type=news&sport=3&club=12&id=45.
     */
    public void shareNews(){
        AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(getContext());
        Properties custom = assetsPropertyReader.getProperties("custom.properties");
        Properties config = assetsPropertyReader.getProperties("config.properties");

        int clubCode = Integer.parseInt(custom.getProperty("IDClub"));
        int sportCode = Integer.parseInt(custom.getProperty("IDSport"));

        String url = config.getProperty("URLPathShare") +"/?type=news&sport="+sportCode+"&club="+clubCode+"&id="+news.getIDNews();
        Tools.shareImage(null,getContext(),url,"Partager cette actualit\u00e9");
    }

}
