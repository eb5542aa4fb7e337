/*
 * Binds a match's event array to a RecyclerView, picking one of two mirrored row layouts per event
 * by team, and lets the user react to each event by like or dislike, by a timed applause or
 * sweet-words tapping session, or by sharing it. Reactions are remembered per event ID in string
 * sets in the default SharedPreferences: eventsLiked, eventsUnliked, eventsApplaused,
 * eventsInsulted, plus one "match_<id>" set of shared event IDs. onCreateViewHolder reloads these
 * sets into fields, and the save methods rewrite them. Click handlers in onBindViewHolder swap a
 * row for an overlay panel and run animations; after 7000 ms a session posts its tap count to the
 * API through APIServices. The adapter-wide fields indexSelected, indexApplaused and indexInsulted
 * hold the position of the open overlay, or -1 for none, so only one overlay of each kind is open
 * across all rows.
 */
package net.renberia.appsport.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import net.renberia.appsport.APIServices;
import net.renberia.appsport.AssetsPropertyReader;
import net.renberia.appsport.MyAPI;
import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.MatchLiveEventsFragment;
import net.renberia.appsport.models.ApplicationInfo;
import net.renberia.appsport.models.Event;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.services.APICallback;
import net.renberia.appsport.services.Tools;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The holder type is the generic RecyclerView.ViewHolder, but onBindViewHolder casts it to the
 * private ViewHolder below, so every holder it receives must come from this adapter's
 * onCreateViewHolder.
 */
public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Pool of drawables for the sweet-words taps. The picto_insult handler picks an index as
	 * (int)(Math.random() * 20) % PICTOS_INSULT.length, which with six entries always lands in
	 * 0..5.
	 */
	public static final int[] PICTOS_INSULT = {
			R.drawable.sweet_words_red_01
			, R.drawable.sweet_words_red_02
			, R.drawable.sweet_words_red_03
			, R.drawable.sweet_words_red_04
			, R.drawable.sweet_words_red_05
			, R.drawable.sweet_words_red_06
	};

	/**
	 * View types returned by getItemViewType. LEFT_TYPE covers every event whose team is not
	 * ID_Team_2, including events with team 0.
	 */
	private static final int LEFT_TYPE = 1;
	private static final int RIGHT_TYPE = 2;

	/**
	 * Highest number of distinct event IDs that share accepts per match. The field is public,
	 * static and not final, so a change applies to every adapter instance.
	 */
	public static int NB_SHARE_MATCH = 3;

	/**
	 * Replaced wholesale by refresh. The stored positions in indexSelected, indexApplaused and
	 * indexInsulted index into whichever array is current.
	 */
	private Event[] mDataset;
	/**
	 * Set in onCreateViewHolder from MainActivityMenu.getContext(), not in the constructor. It
	 * stays null until the first holder is created, and binding and every helper that shows
	 * dialogs or calls the API rely on that order.
	 */
	private Context context;
	private SharedPreferences myPrefs;
	/**
	 * ID_Team_2 decides which side a row is laid out on. My_Team_Manager decides the picto
	 * background colour when an event has background_color 1.
	 */
	private int ID_Team_2, My_Team_Manager;
	private Match match;
	private RecyclerView eventsRecyclerView;
	/**
	 * Reactions, sharing and sessions run only when this equals 2; any other value routes every
	 * group click to showAlertNonLive. onCreateViewHolder also uses it to decide whether to clear
	 * this match's share set.
	 */
	private int statusMatch;
	private MatchLiveEventsFragment matchLiveEventsFragment;
	/**
	 * Snapshots of the stored reaction sets, read in onCreateViewHolder. The save methods replace
	 * them with new copies instead of changing them in place. Null checks guard their use,
	 * although getStringSet is given a non-null default here.
	 */
	private Set<String> eventsLiked;
	private Set<String> eventsUnliked;
	private Set<String> eventsApplaused;
	private Set<String> eventsInsulted;
	/**
	 * Position of the row whose like/dislike panel is open, or -1. While it is not -1, a tap on
	 * any row's group_like closes that panel instead of opening a new one.
	 */
	private int indexSelected = -1;
	/**
	 * Position of the running applause or sweet-words session, or -1. It is set when a session
	 * opens and is cleared only by that session's delayed runnable, so no second session of the
	 * same kind can start anywhere for 7000 ms.
	 */
	private int indexApplaused = -1;
	private int indexInsulted = -1;

	/**
	 * Reads the events from match.getEvents() once. The Context and preferences are not available
	 * until onCreateViewHolder runs.
	 */
	public EventAdapter(Match match, RecyclerView eventsRecyclerView, int statusMatch, int ID_Team_2, int My_Team_Manager, MatchLiveEventsFragment matchLiveEventsFragment) {
		this.match = match;
		mDataset = match.getEvents();
		this.ID_Team_2 = ID_Team_2;
		this.My_Team_Manager = My_Team_Manager;
		this.eventsRecyclerView = eventsRecyclerView;
		this.statusMatch = statusMatch;
		this.matchLiveEventsFragment = matchLiveEventsFragment;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with ID_Team_2 = 7, an event of team 3 gives LEFT_TYPE and an event of team 7
		// gives RIGHT_TYPE.
		if (mDataset[position].getIDTeam() != ID_Team_2) {
			return LEFT_TYPE;
		} else {
			return RIGHT_TYPE;
		}
	}

	@Override
	public int getItemCount() {
		// mDataset must not be null. match.getEvents() or refresh(null) returning null would fail
		// here.
		return mDataset.length;
	}

	/**
	 * Swaps the whole array and redraws every row. It does not reset the stored overlay positions,
	 * which keep pointing at old positions.
	 */
	public void refresh(Event[] events) {
		this.mDataset = events;
		notifyDataSetChanged();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The Context and preferences are fetched again for each new holder. Every holder then
		// reads the same shared fields.
		context = MainActivityMenu.getContext();
		myPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Reloading the four sets here gives the adapter a fresh copy of the stored reactions
		// whenever the RecyclerView creates a holder.
		eventsLiked = myPrefs.getStringSet("eventsLiked", new HashSet<String>());
		eventsUnliked = myPrefs.getStringSet("eventsUnliked", new HashSet<String>());
		eventsApplaused = myPrefs.getStringSet("eventsApplaused", new HashSet<String>());
		eventsInsulted = myPrefs.getStringSet("eventsInsulted", new HashSet<String>());

		View v;
		if (viewType == RIGHT_TYPE) {
			v = (LayoutInflater.from(context)).inflate(R.layout.item_live_event_right, parent, false);
		} else {
			v = (LayoutInflater.from(context)).inflate(R.layout.item_live_event_left, parent, false);
		}

		// When the status is not 2 and this match has a stored share set (for match 42 the key is
		// "match_42"), the set is deleted. This deletion restarts the per-match share count and is
		// repeated for each holder created.
		if (statusMatch != 2 &&
				myPrefs.getStringSet("match_" + match.getIDMatch(), null) != null) {

			myPrefs.edit().remove("match_" + match.getIDMatch()).apply();
		}

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder generic_holder, final int position) {
		// The handlers below capture this event and this position. They act on the event bound at
		// this moment, even if mDataset is later replaced.
		final Event event = mDataset[position];
		final ViewHolder holder = (ViewHolder) generic_holder;
		// Holders are recycled, so overlay panels left open by another row are hidden and the row
		// is shown again before anything else is set.
		holder.like_dislike.setVisibility(View.GONE);
		holder.applause.setVisibility(View.GONE);
		holder.row.setVisibility(View.VISIBLE);

		if (mDataset[position].getHasImage()) {
			holder.imageHolder.setVisibility(View.VISIBLE);
			// The path value "not_found" shows the local placeholder without making a network
			// request.
			if (mDataset[position].getPathImage().equalsIgnoreCase("not_found")) {
				holder.image_event.setImageResource(R.drawable.not_found);
			} else {
				// The loader stays visible until Picasso's callback hides it, on success or on
				// error.
				holder.imageLoader.setVisibility(View.VISIBLE);

				RequestCreator creator = Picasso.with(context)
						.load(mDataset[position].getPathImage())
						.error(R.drawable.not_found);

				// This checks the match's own status, not statusMatch. When it is 2, the image
				// skips Picasso's memory cache on both read and write, so every bind loads it
				// again.
				if (match.getIDStatusMatch() == 2) {
					creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
				}
				creator.into(holder.image_event,
						new Callback() {
							@Override
							public void onSuccess() {
								holder.imageLoader.setVisibility(View.GONE);
								holder.image_event.setVisibility(View.VISIBLE);
								// The zoom click is attached only after a successful load, so the
								// drawable cast to BitmapDrawable holds the bitmap Picasso
								// delivered.
								holder.image_event.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bitmap bitmap = ((BitmapDrawable) holder.image_event.getDrawable()).getBitmap();
										zoomImage(bitmap);
									}
								});

							}

							@Override
							public void onError() {
								holder.imageLoader.setVisibility(View.GONE);
							}
						});
			}
		} else {
			holder.imageHolder.setVisibility(View.GONE);
		}

		// group_like toggles the like/dislike panel. A first tap opens it on this row, and a later
		// tap on any row closes the open one.
		holder.group_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusMatch == 2) {
					// Any open panel, even on this same row, is closed rather than a new one being
					// opened.
					if (indexSelected != -1) {
						// Returns null when the stored position has scrolled off and its holder
						// has been recycled. In that case only the index is cleared.
						RecyclerView.ViewHolder oldHolder = eventsRecyclerView.findViewHolderForAdapterPosition(indexSelected);
						// the previously selected row may have been recycled
						if (oldHolder != null) {
							View oldView = oldHolder.itemView;
							LinearLayout like_dislike = ((LinearLayout) oldView.findViewById(R.id.like_dislike));
							LinearLayout row = ((LinearLayout) oldView.findViewById(R.id.row));
							FrameLayout imageHolder = ((FrameLayout) oldView.findViewById(R.id.imageHolder));

							like_dislike.setVisibility(View.GONE);
							row.setVisibility(View.VISIBLE);
							// Only rows whose event has an image get their image area shown again.
							if (mDataset[indexSelected].getHasImage()) {
								imageHolder.setVisibility(View.VISIBLE);
							}
						}

						indexSelected = -1;
					} else {
						// not yet liked
						if (eventsLiked != null && !eventsLiked.contains(String.valueOf(event.getIDEvent()))) {
							// not yet disliked
							if (eventsUnliked != null && !eventsUnliked.contains(String.valueOf(event.getIDEvent()))) {

								// The panel takes the height of the row plus the image so it fills
								// the space it replaces. Example: a 120 px row with a 300 px image
								// gives a 420 px panel.
								int totalHeight = holder.row.getHeight();
								if (event.getHasImage()) {
									totalHeight += holder.image_event.getHeight();
								}

								holder.row.setVisibility(View.GONE);
								holder.imageHolder.setVisibility(View.GONE);

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.height = totalHeight;
								holder.like_dislike.setLayoutParams(params);
								holder.like_dislike.setVisibility(View.VISIBLE);
							}
						}
						// The position is stored even when the event was already liked or disliked
						// and no panel opened. The next group_like tap then takes the closing
						// branch and only clears the index.
						indexSelected = position;
					}
				} else {
					showAlertNonLive();
				}
			}
		});

		holder.group_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusMatch == 2) {
					// The picto background area of this row is what gets captured as the shared
					// image.
					share(event, holder.backgound_picto);

				} else {
					showAlertNonLive();
				}
			}
		});

		holder.group_applause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusMatch == 2) {
					// A session opens only for an event not yet applauded and not already
					// insulted, and only while no other applause session is running on any row.
					if (eventsApplaused != null && !eventsApplaused.contains(String.valueOf(event.getIDEvent()))) {
						if (!hasAlreadyInsulted(event.getIDEvent()) && indexApplaused == -1) {
							indexApplaused = position;
							int totalHeight = holder.row.getHeight();
							if (event.getHasImage()) {
								totalHeight += holder.image_event.getHeight();
							}

							// This width is used both as the panel width and as the slide distance
							// for the swap animation.
							int totalWidth = holder.row.getWidth();

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.height = totalHeight;
							params.width = totalWidth;
							holder.applause.setLayoutParams(params);
							holder.imageHolder.setVisibility(View.GONE);

							// Right-side rows push the row out to the right and bring the panel in
							// from the left. Left-side rows take the mirrored path, and the
							// closing runnable reverses whichever direction was used.
							if (holder.getItemViewType() == EventAdapter.RIGHT_TYPE) {
								leftToright(holder.row, holder.applause, totalWidth);
								// The 7000 ms delay matches the progress bar animation, so the
								// session closes as the bar reaches 100.
								holder.applause.postDelayed(new Runnable() {

									public void run() {
										indexApplaused = -1;
										String counter = holder.text_counter_clap.getText().toString();

										// Only a count above zero is saved and sent. A count of
										// zero closes the panel without recording anything, so the
										// event can be applauded again later.
										if (Integer.parseInt(counter) > 0) {
											saveEventsApplause(event.getIDEvent());
											closeApplause(counter, event);
											// The displayed total is the server count plus the
											// taps, for example 12 + 5 = 17. The Event object
											// itself is not updated, so a rebind shows its own
											// count again.
											int applause = event.getApplause() + Integer.parseInt(counter);
											holder.text_applause_counter.setText("" + applause);
											holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));
										}

										// The width is read again at close time rather than reused
										// from when the session opened.
										int rowWidth = holder.row.getWidth();
										rightToleft(holder.applause, holder.row, rowWidth);
										if (event.getHasImage()) {
											holder.imageHolder.setVisibility(View.VISIBLE);
										}
									}
								}, 7000);
							} else {
								rightToleft(holder.row, holder.applause, totalWidth);
								holder.applause.postDelayed(new Runnable() {

									public void run() {
										indexApplaused = -1;
										String counter = holder.text_counter_clap.getText().toString();

										if (Integer.parseInt(counter) > 0) {
											saveEventsApplause(event.getIDEvent());
											closeApplause(counter, event);
											int applause = event.getApplause() + Integer.parseInt(counter);
											holder.text_applause_counter.setText("" + applause);
											holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));
										}

										int rowWidth = holder.row.getWidth();
										leftToright(holder.applause, holder.row, rowWidth);
										if (event.getHasImage()) {
											holder.imageHolder.setVisibility(View.VISIBLE);
										}
									}
								}, 7000);
							}

							// A transparent background lets the looping animation page show
							// over the panel.
							holder.loop_gif.setBackgroundColor(Color.TRANSPARENT);
							// Loads the looping animation page from the app's assets into the
							// panel's WebView.
							holder.loop_gif.loadUrl("file:///android_asset/loop_applause.html");
							// The counter restarts at "0" for each session. Both the tap handler
							// and the closing runnable parse this text as an int.
							holder.text_counter_clap.setText("0");
							// Moves the bar from 0 to 100 over the 7000 ms of the session.
							ProgressBarAnimation anim = new ProgressBarAnimation(holder.progress_applause, 0, 100);
							anim.setDuration(7000);
							holder.progress_applause.startAnimation(anim);

							// The tap listener is replaced at each session start. Each tap adds
							// one to the displayed counter and launches a floating picto.
							holder.picto_clap.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int counter = Integer.parseInt(holder.text_counter_clap.getText().toString()) + 1;
									holder.text_counter_clap.setText(String.valueOf(counter));
									// Converts 20 dp to pixels for the picto size. At a density of
									// 2.0 this gives 40 px.
									int length = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

									RelativeLayout.LayoutParams styleImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									styleImage.height = length;
									styleImage.width = length;
									styleImage.addRule(RelativeLayout.CENTER_IN_PARENT);

									ImageView pictoClap = new ImageView(context);
									pictoClap.setImageResource(R.drawable.applause_dark_green);
									holder.clap_part.addView(pictoClap, styleImage);

									// clap_part is a FrameLayout, which converts the
									// RelativeLayout params into its own type on addView. That is
									// why this cast holds, and why Gravity.CENTER does the
									// centring here rather than the RelativeLayout rule.
									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictoClap.getLayoutParams();
									layoutParams.gravity = Gravity.CENTER;
									pictoClap.setLayoutParams(layoutParams);
									// Each tap adds a new image view to clap_part; it is removed
									// at the end of its fade-out.
									clap(pictoClap);
								}
							});
						}
					}
				} else {
					showAlertNonLive();
				}
			}
		});

		holder.group_insult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusMatch == 2) {
					// The mirror of the applause flow. A session opens only for an event not yet
					// insulted, not already applauded, and while no other sweet-words session is
					// running.
					if (eventsInsulted != null && !eventsInsulted.contains(String.valueOf(event.getIDEvent()))) {
						if (!hasAlreadyApplause(event.getIDEvent()) && indexInsulted == -1) {
							indexInsulted = position;
							int totalHeight = holder.row.getHeight();
							if (event.getHasImage()) {
								totalHeight += holder.image_event.getHeight();
							}

							int totalWidth = holder.row.getWidth();

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							params.height = totalHeight;
							params.width = totalWidth;
							holder.sweet_words.setLayoutParams(params);
							holder.imageHolder.setVisibility(View.GONE);

							// The same slide-in and 7000 ms close as applause, using the
							// sweet_words panel and the insult counter.
							if (holder.getItemViewType() == EventAdapter.RIGHT_TYPE) {
								leftToright(holder.row, holder.sweet_words, totalWidth);
								holder.sweet_words.postDelayed(new Runnable() {

									public void run() {
										indexInsulted = -1;
										String counter = holder.text_counter_insult.getText().toString();

										if (Integer.parseInt(counter) > 0) {
											saveEventsInsults(event.getIDEvent());
											closeInsult(counter, event);
											// Example: 4 stored sweet words plus 3 taps shows 7.
											// The Event object keeps 4.
											int sweet_words = event.getSweetWords() + Integer.parseInt(counter);
											holder.text_insult_counter.setText("" + sweet_words);
											holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
										}

										int rowWidth = holder.row.getWidth();
										rightToleft(holder.sweet_words, holder.row, rowWidth);
										if (event.getHasImage()) {
											holder.imageHolder.setVisibility(View.VISIBLE);
										}
									}
								}, 7000);
							} else {
								rightToleft(holder.row, holder.sweet_words, totalWidth);
								holder.sweet_words.postDelayed(new Runnable() {

									public void run() {
										indexInsulted = -1;
										String counter = holder.text_counter_insult.getText().toString();

										if (Integer.parseInt(counter) > 0) {
											saveEventsInsults(event.getIDEvent());
											closeInsult(counter, event);
											int sweet_words = event.getSweetWords() + Integer.parseInt(counter);
											holder.text_insult_counter.setText("" + sweet_words);
											holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
										}

										int rowWidth = holder.row.getWidth();
										leftToright(holder.sweet_words, holder.row, rowWidth);
										if (event.getHasImage()) {
											holder.imageHolder.setVisibility(View.VISIBLE);
										}
									}
								}, 7000);
							}

							// The transparent background lets the looping page show over the
							// panel, as in the applause session.
							holder.loop_gif_insult.setBackgroundColor(Color.TRANSPARENT);
							holder.loop_gif_insult.loadUrl("file:///android_asset/loop_insult.html");
							holder.text_counter_insult.setText("0");
							ProgressBarAnimation anim = new ProgressBarAnimation(holder.progress_insult, 0, 100);
							anim.setDuration(7000);
							holder.progress_insult.startAnimation(anim);

							holder.picto_insult.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int counter = Integer.parseInt(holder.text_counter_insult.getText().toString()) + 1;
									holder.text_counter_insult.setText(String.valueOf(counter));
									int length = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

									RelativeLayout.LayoutParams styleImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									styleImage.height = length;
									styleImage.width = length;
									styleImage.addRule(RelativeLayout.CENTER_IN_PARENT);

									// Example: a random value of 0.73 gives 14, and 14 % 6 = 2, so
									// the third drawable is used. The variable rand is then reused
									// to hold the resource ID.
									int rand = (int) (Math.random() * 20) % PICTOS_INSULT.length;
									rand = PICTOS_INSULT[rand];

									ImageView pictoInsult = new ImageView(context);
									pictoInsult.setImageResource(rand);
									holder.clap_part_insult.addView(pictoInsult, styleImage);

									FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pictoInsult.getLayoutParams();
									layoutParams.gravity = Gravity.CENTER;
									pictoInsult.setLayoutParams(layoutParams);
									// The running tap count is passed on so that consecutive taps
									// cycle through the four drift paths in insult.
									insult(pictoInsult, counter);
								}
							});
						}
					}
				} else {
					showAlertNonLive();
				}
			}
		});

		// custom.properties is read on every bind. A missing or non-numeric IDSport throws
		// NumberFormatException.
		AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
		Properties properties = assetsPropertyReader.getProperties("custom.properties");
		int IDSport = Integer.parseInt(properties.getProperty("IDSport"));

		if (mDataset[position].getKeyName() != null) {
			// The event picto is looked up by name as the lowercased key name, then "_", then the
			// sport ID. For example, key "GOAL" with sport 3 looks up the drawable "goal_3".
			int resId = context.getResources().getIdentifier(mDataset[position].getKeyName().toLowerCase() + "_" + IDSport, "drawable", context.getPackageName());
			holder.picto_event.setImageResource(resId);
		}

		// Team-less INFORMATION events get a fixed style and the information picto, which replaces
		// the one set just above.
		if ("INFORMATION".equals(event.getKeyName()) && event.getIDTeam() == 0) {
			holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
			holder.picto_event.setImageResource(R.drawable.information_1);
			holder.backgound_picto.setBackgroundResource(android.R.color.white);
			holder.backgound_comment.setBackgroundResource(android.R.color.white);
		} else {
			// With background_color 1, the picto background is coloured for My_Team_Manager's
			// events or for any other positive team. For team 0 or below, the picto background and
			// time colour are left as the recycled holder had them.
			if (mDataset[position].getBackground_color() == 1) {
				holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				if (mDataset[position].getIDTeam() == My_Team_Manager) {
					holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreenText));
					holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.white));
				} else if (mDataset[position].getIDTeam() != My_Team_Manager && mDataset[position].getIDTeam() > 0) {
					holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTextNotLike));
					holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.white));
				}
			} else if (mDataset[position].getInfo_temps() == 1) {
				holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.colorMiTemps));
				holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorMiTemps));
				holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
			} else {
				holder.backgound_picto.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				holder.text_time_event.setTextColor(ContextCompat.getColor(context, R.color.colorTextTime));
				holder.backgound_comment.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			}
		}

		holder.text_time_event.setText(event.getChrono());
		holder.star.setVisibility(event.isHighlighted() ? View.VISIBLE : View.GONE);

		// A non-empty player is appended to the name with " : ", so "Name" and "Player" give "Name
		// : Player".
		String event_name = mDataset[position].getName();
		if (mDataset[position].getPlayer() != null && !mDataset[position].getPlayer().equals("")) {
			event_name += " : " + mDataset[position].getPlayer();
		}

		holder.text_name_event.setText(event_name);
		holder.text_comment_event.setText(mDataset[position].getComment());
		holder.text_like_counter.setText("" + mDataset[position].getLikeCounter());
		holder.text_not_like_counter.setText("" + mDataset[position].getNotLikeCounter());
		holder.text_applause_counter.setText("" + mDataset[position].getApplause());
		holder.text_insult_counter.setText("" + mDataset[position].getSweetWords());

		// has already like event
		if (eventsLiked != null && eventsLiked.contains(String.valueOf(event.getIDEvent()))) {
			holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager_user));
		} else {
			// The like listener is attached only while the event is not in eventsLiked.
			// Already-liked rows just show the user's picto.
			holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager));
			holder.like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like is saved first, so the updated eventsLiked field and stored set
					// already include this event.
					saveEventsLike(event.getIDEvent());
					jump(holder.picto_like);
					holder.picto_like.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.encourager_user));
					holder.like_dislike.setVisibility(View.GONE);
					holder.row.setVisibility(View.VISIBLE);
					if (event.getHasImage()) {
						holder.imageHolder.setVisibility(View.VISIBLE);
					}
					// Shows the server count plus one. The Event object is unchanged, so a later
					// rebind shows the server value with the liked picto.
					int likeCounter = event.getLikeCounter() + 1;
					holder.text_like_counter.setText("" + likeCounter);

					// When offline, a dialog is shown and the request is still enqueued
					// afterwards.
					if (!Tools.AppStatus.getInstance(context).isOnline()) {
						Tools.showDialog(context);
					}

					APIServices apiServices = MyAPI.init(context, Event.class, "basic");
					apiServices.likeEvents(event.getIDEvent()).enqueue(new APICallback<ResponseBody>(context, null) {
						@Override
						public void onSuccess(ResponseBody data) {
							/**
							 * not used
							 */
						}
					});

					// The panel closed above, so the selection is cleared and the next group_like
					// tap can open a panel again.
					indexSelected = -1;
				}
			});
		}
		// has already dislike event
		if (eventsUnliked != null && eventsUnliked.contains(String.valueOf(event.getIDEvent()))) {
			holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler_user));
		} else {
			// Mirrors the like branch using the unliked set, the not-like counter and the scale
			// animation.
			holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler));
			holder.dislike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveEventsUnlike(event.getIDEvent());
					scale(holder.picto_dislike);
					holder.picto_dislike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.siffler_user));
					holder.like_dislike.setVisibility(View.GONE);
					holder.row.setVisibility(View.VISIBLE);
					if (event.getHasImage()) {
						holder.imageHolder.setVisibility(View.VISIBLE);
					}
					int notLikeCounter = event.getNotLikeCounter() + 1;
					holder.text_not_like_counter.setText("" + notLikeCounter);

					if (!Tools.AppStatus.getInstance(context).isOnline()) {
						Tools.showDialog(context);
					}

					APIServices apiServices = MyAPI.init(context, Event.class, "basic");
					apiServices.notlikeEvents(event.getIDEvent()).enqueue(new APICallback<ResponseBody>(context, null) {
						@Override
						public void onSuccess(ResponseBody data) {
							/**
							 * not used
							 */
						}
					});

					// Cleared for the same reason as after a like: the panel has been closed.
					indexSelected = -1;
				}
			});
		}
		// has already applause event
		if (eventsApplaused != null && eventsApplaused.contains(String.valueOf(event.getIDEvent()))) {
			// Only the applause and sweet-words pictos are coloured here. Their sessions are
			// started through the group listeners set earlier in this method.
			holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_green));
		} else {
			holder.picto_applause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.applause_grey));
		}
		// has already insult event
		if (eventsInsulted != null && eventsInsulted.contains(String.valueOf(event.getIDEvent()))) {
			holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_red));
		} else {
			holder.picto_sweet_words.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sweet_words_grey));
		}
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	private static class ViewHolder extends RecyclerView.ViewHolder {
		TextView text_name_event, text_time_event;
		ImageView picto_event;
		TextView text_comment_event;
		RelativeLayout backgound_picto, backgound_comment;
		TextView text_like_counter, text_not_like_counter, text_applause_counter, text_insult_counter;
		LinearLayout imageLoader;
		ImageView image_event;
		FrameLayout imageHolder;
		public LinearLayout row;
		LinearLayout like_dislike;
		public LinearLayout applause;
		public LinearLayout sweet_words;
		public RelativeLayout like;
		RelativeLayout dislike;
		public ImageView picto_like;
		ImageView picto_dislike;
		ImageView picto_applause;
		ImageView picto_sweet_words;
		RelativeLayout group_like;
		RelativeLayout group_applause;
		RelativeLayout group_insult;
		ImageView picto_clap;
		WebView loop_gif;
		TextView text_counter_clap;
		public ProgressBar progress_applause;
		FrameLayout clap_part;

		View group_share;
		ImageView picto_share;

		ImageView picto_insult;
		WebView loop_gif_insult;
		TextView text_counter_insult;
		public ProgressBar progress_insult;
		FrameLayout clap_part_insult;
		View star;

		/**
		 * Looks up every child view once. Both row layouts must provide all these IDs: a missing
		 * ID leaves the field null, and a view of another type makes the cast throw. Several field
		 * names differ from their IDs (backgound_picto is background_picto, text_insult_counter is
		 * text_sweet_words, picto_insult is picto_sweets_words), so an ID change must be matched
		 * here by ID.
		 */
		ViewHolder(View v) {
			super(v);
			text_name_event = (TextView) v.findViewById(R.id.text_name_event);
			text_time_event = (TextView) v.findViewById(R.id.text_time_event);
			picto_event = (ImageView) v.findViewById(R.id.picto_event);
			text_comment_event = (TextView) v.findViewById(R.id.text_comment_event);
			backgound_picto = (RelativeLayout) v.findViewById(R.id.background_picto);
			backgound_comment = (RelativeLayout) v.findViewById(R.id.background_comment);
			text_like_counter = (TextView) v.findViewById(R.id.text_like_counter);
			text_not_like_counter = (TextView) v.findViewById(R.id.text_not_like_counter);
			text_applause_counter = (TextView) v.findViewById(R.id.text_applause_counter);
			text_insult_counter = (TextView) v.findViewById(R.id.text_sweet_words);
			imageLoader = (LinearLayout) v.findViewById(R.id.imageLoader);
			image_event = (ImageView) v.findViewById(R.id.image);
			imageHolder = (FrameLayout) v.findViewById(R.id.imageHolder);
			row = (LinearLayout) v.findViewById(R.id.row);
			like_dislike = (LinearLayout) v.findViewById(R.id.like_dislike);
			applause = (LinearLayout) v.findViewById(R.id.applause);
			sweet_words = (LinearLayout) v.findViewById(R.id.sweet_words);
			like = (RelativeLayout) v.findViewById(R.id.like_part);
			dislike = (RelativeLayout) v.findViewById(R.id.dislike_part);
			picto_like = (ImageView) v.findViewById(R.id.picto_like);
			picto_dislike = (ImageView) v.findViewById(R.id.picto_not_like);
			picto_applause = (ImageView) v.findViewById(R.id.picto_applause);
			picto_sweet_words = (ImageView) v.findViewById(R.id.picto_sweet_words);
			group_like = (RelativeLayout) v.findViewById(R.id.group_like);
			group_applause = (RelativeLayout) v.findViewById(R.id.group_applause);
			group_insult = (RelativeLayout) v.findViewById(R.id.group_sweet_words);
			picto_clap = (ImageView) v.findViewById(R.id.picto_clap);
			loop_gif = (WebView) v.findViewById(R.id.loop_gif);
			text_counter_clap = (TextView) v.findViewById(R.id.text_counter_clap);
			progress_applause = (ProgressBar) v.findViewById(R.id.progress);
			clap_part = (FrameLayout) v.findViewById(R.id.clap_part);
			group_share = v.findViewById(R.id.group_share);
			picto_share = (ImageView) v.findViewById(R.id.picto_share);
			picto_insult = (ImageView) v.findViewById(R.id.picto_sweets_words);
			loop_gif_insult = (WebView) v.findViewById(R.id.loop_gif_sweets_words);
			text_counter_insult = (TextView) v.findViewById(R.id.text_counter_sweets_words);
			progress_insult = (ProgressBar) v.findViewById(R.id.progress_sweet_words);
			clap_part_insult = (FrameLayout) v.findViewById(R.id.sweets_words_part);

			star = v.findViewById(R.id.star);
		}
	}

	/**
	 * Shown by every reaction group when statusMatch is not 2. It has one neutral button that only
	 * dismisses it.
	 */
	private void showAlertNonLive() {
		AlertDialog.Builder myMsg = new AlertDialog.Builder(context);
		myMsg.setTitle("Match terminé");
		myMsg.setMessage("Vous ne pouvez effectuer cette action que lors d’un match en cours.");
		myMsg.setNeutralButton("Ok", null);
		myMsg.create().show();
	}

	/**
	 * Swaps two views over 500 ms. The outgoing view slides right by totalWidth while the incoming
	 * one slides in from -totalWidth to 0. Visibility changes right after each animation starts,
	 * and fillAfter false leaves neither view translated once done.
	 */
	private void leftToright(LinearLayout disapear, LinearLayout appear, int totalWidth) {
		TranslateAnimation anim = new TranslateAnimation(0, totalWidth, 0, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		disapear.startAnimation(anim);

		disapear.setVisibility(View.GONE);

		TranslateAnimation a = new TranslateAnimation(-totalWidth, 0, 0, 0);
		a.setDuration(500);
		a.setFillAfter(false);
		appear.startAnimation(a);
		appear.setVisibility(View.VISIBLE);
	}

	/**
	 * The mirror of leftToright: the outgoing view slides left and the incoming one enters from
	 * +totalWidth.
	 */
	private void rightToleft(LinearLayout disapear, LinearLayout appear, int totalWidth) {
		TranslateAnimation anim = new TranslateAnimation(0, -totalWidth, 0, 0);
		anim.setDuration(500);
		anim.setFillAfter(false);
		disapear.startAnimation(anim);

		disapear.setVisibility(View.GONE);

		TranslateAnimation a = new TranslateAnimation(totalWidth, 0, 0, 0);
		a.setDuration(500);
		a.setFillAfter(false);
		appear.startAnimation(a);
		appear.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the picto up 50 px and back over one second, with an accelerating interpolator.
	 */
	private void jump(ImageView image) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(image, "translationY", 0f, -50f, 0f);
		animatorSet.playTogether(translateYAnim);
		animatorSet.setDuration(1000);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.start();
	}

	/**
	 * Grows the picto to 1.5 times its size and back while it wobbles between -20 and +20 degrees
	 * twice, all over one second.
	 */
	private void scale(ImageView image) {
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 1.5f, 1.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 1.5f, 1.0f);
		ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(image, "rotation", -20.0f, 0.0f, 20.0f, 0.0f, -20.0f, 0.0f, 20.0f, 0.0f);
		animatorSet.playTogether(scaleXAnim, scaleYAnim, rotationAnim);
		animatorSet.setDuration(1000);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.start();
	}

	/**
	 * Floats the picto up 320 px while it fades out and pulses in size. The horizontal drift is
	 * random, in the range -79 to 79 px. Example: 0.5 × 80 = 40 with sign -1 gives -40, passing
	 * through -40 / 2 = -20 at the midpoint through integer division.
	 */
	private void clap(final ImageView image) {
		AnimatorSet animatorSet = new AnimatorSet();
		int rand = (int) (Math.random() * 80);
		int sign = (Math.random() > 0.5f ? 1 : -1);
		rand = rand * sign;
		ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(image, "translationY", 0f, -80f, -160f, -240f, -320f);
		ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(image, "translationX", 0f, rand / 2, rand);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(image, "alpha", 1, 0.75f, 0.5f, 0.25f, 0f);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 1.5f, 1.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 1.5f, 1.0f);
		animatorSet.playTogether(translateYAnim, translateXAnim, alphaAnim, scaleXAnim, scaleYAnim);
		animatorSet.setDuration(1000);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		// The picto is removed from its parent when the animation ends, so taps do not pile up
		// views in clap_part.
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				((ViewGroup) image.getParent()).removeView(image);
			}
		});
		animatorSet.start();
	}

	/**
	 * The drift path is chosen by counter % 4. Tap 1 drifts left to -480, tap 2 left to -180, tap
	 * 3 right to 180, and tap 4 wraps to path 0, right to 480. Each picto rises 320 px over two
	 * seconds, then is removed like in clap.
	 */
	private void insult(final ImageView image, int counter) {
		AnimatorSet animatorSet = new AnimatorSet();
		float driftPaths[][] = {
				{0.0f, 60.0f, 120.0f, 180.0f, 240.0f, 300.0f, 360.0f, 420.0f, 480.0f},
				{0.0f, -60.0f, -120.0f, -180.0f, -240.0f, -300.0f, -360.0f, -420.0f, -480.0f},
				{0.0f, -20.0f, -40.0f, -80.0f, -100.0f, -120.0f, -140.0f, -160.0f, -180.0f},
				{0.0f, 20.0f, 40.0f, 80.0f, 100.0f, 120.0f, 140.0f, 160.0f, 180.0f}
		};

		ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(image, "translationY", 0f, -40f, -80f, -120f, -160f, -200f, -240f, -280f, -320f);
		ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(image, "translationX", driftPaths[counter % 4]);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(image, "alpha", 1, 0.75f, 0.5f, 0.25f, 0f);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 1.5f, 1.0f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 1.5f, 1.0f);
		animatorSet.playTogether(translateYAnim, translateXAnim, alphaAnim, scaleXAnim, scaleYAnim);
		animatorSet.setDuration(2000);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				((ViewGroup) image.getParent()).removeView(image);
			}
		});
		animatorSet.start();
	}

	/**
	 * Copies the stored set into a new HashSet before adding, because the set returned by
	 * getStringSet must not be changed in place. apply() updates the in-memory preferences at once
	 * and writes to disk in the background.
	 */
	private void saveEventsLike(int ID_event) {
		SharedPreferences.Editor pfsEditor = myPrefs.edit();
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsLiked", new HashSet<String>()));
		events.add(String.valueOf(ID_event));
		eventsLiked = events;
		pfsEditor.putStringSet("eventsLiked", events);
		pfsEditor.apply();
	}

	/**
	 * Same copy, add and apply steps as saveEventsLike, for the unliked set.
	 */
	private void saveEventsUnlike(int ID_event) {
		SharedPreferences.Editor pfsEditor = myPrefs.edit();
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsUnliked", new HashSet<String>()));
		events.add(String.valueOf(ID_event));
		eventsUnliked = events;
		pfsEditor.putStringSet("eventsUnliked", events);
		pfsEditor.apply();
	}

	/**
	 * Sends the session's tap count, still as text, in a one-entry map under "applause". The
	 * offline check only shows a dialog, and the result of the call is ignored.
	 */
	private void closeApplause(String counter, Event event) {
		HashMap<String, String> header = new LinkedHashMap<String, String>();
		header.put("applause", counter);

		if (!Tools.AppStatus.getInstance(context).isOnline()) {
			Tools.showDialog(context);
		}

		APIServices apiServices = MyAPI.init(context, Event.class, "basic");
		apiServices.applauseEvents(event.getIDEvent(), header).enqueue(new APICallback<ResponseBody>(context, null) {
			@Override
			public void onSuccess(ResponseBody data) {
				/**
				 * not used
				 */
			}
		});
	}

	/**
	 * Same as closeApplause, sending the count under "sweet_words" through insultEvents.
	 */
	private void closeInsult(String counter, Event event) {
		HashMap<String, String> header = new LinkedHashMap<String, String>();
		header.put("sweet_words", counter);

		if (!Tools.AppStatus.getInstance(context).isOnline()) {
			Tools.showDialog(context);
		}

		APIServices apiServices = MyAPI.init(context, Event.class, "basic");
		apiServices.insultEvents(event.getIDEvent(), header).enqueue(new APICallback<ResponseBody>(context, null) {
			@Override
			public void onSuccess(ResponseBody data) {
				/**
				 * not used
				 */
			}
		});
	}

	/**
	 * Called by the closing runnable only when the count is above zero. It follows the same
	 * copy-then-apply steps as saveEventsLike.
	 */
	private void saveEventsApplause(int ID_event) {
		SharedPreferences.Editor pfsEditor = myPrefs.edit();
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsApplaused", new HashSet<String>()));
		events.add(String.valueOf(ID_event));
		eventsApplaused = events;
		pfsEditor.putStringSet("eventsApplaused", events);
		pfsEditor.apply();
	}

	private void saveEventsInsults(int ID_event) {
		SharedPreferences.Editor pfsEditor = myPrefs.edit();
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsInsulted", new HashSet<String>()));
		events.add(String.valueOf(ID_event));
		eventsInsulted = events;
		pfsEditor.putStringSet("eventsInsulted", events);
		pfsEditor.apply();
	}

	/**
	 * Reads the stored set afresh instead of the eventsApplaused field. It returns true only when
	 * the event's ID is in the set.
	 */
	private boolean hasAlreadyApplause(int ID_Event) {
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsApplaused", new HashSet<String>()));
		return (!events.isEmpty() && events.contains(String.valueOf(ID_Event)));
	}

	private boolean hasAlreadyInsulted(int ID_Event) {
		Set<String> events = new HashSet<String>(myPrefs.getStringSet("eventsInsulted", new HashSet<String>()));
		return (!events.isEmpty() && events.contains(String.valueOf(ID_Event)));
	}

	/**
	 * Enforces the per-match limit, records the share, sends the share call, then uploads a
	 * snapshot of the given view and opens the share flow when the upload succeeds.
	 */
	private void share(final Event event, final View view) {

		// add match ID if not exists
		Set<String> eventsOnMatch = myPrefs.getStringSet("match_" + match.getIDMatch(), null);
		// Blocks only a new event once the limit is reached. Example: with NB_SHARE_MATCH 3 and a
		// stored set {5, 8, 9}, sharing 12 is refused, while sharing 8 again passes and the set
		// does not grow.
		if (eventsOnMatch != null &&
				!eventsOnMatch.contains(String.valueOf(event.getIDEvent())) &&
				eventsOnMatch.size() >= NB_SHARE_MATCH) {

			AlertDialog limitDialog = new AlertDialog.Builder(context)
					.setTitle("Limite atteinte")
					.setPositiveButton(R.string.ok_text, null)
					.setMessage("Vous ne pouvez partager que " + NB_SHARE_MATCH + " évènnements par match.")
					.create();

			limitDialog.show();
			return;
		} else {
			// The first share of a match creates the set with just this event.
			if (eventsOnMatch == null) {
				eventsOnMatch = new HashSet<>();
				eventsOnMatch.add(String.valueOf(event.getIDEvent()));
				SharedPreferences.Editor pfsEditor = myPrefs.edit();
				pfsEditor.putStringSet("match_" + match.getIDMatch(), eventsOnMatch);
				pfsEditor.apply();
			} else {
				if (!eventsOnMatch.contains(String.valueOf(event.getIDEvent()))) {
					// the set returned by the preferences must not be modified in place
					eventsOnMatch = new HashSet<>(eventsOnMatch);
					eventsOnMatch.add(String.valueOf(event.getIDEvent()));
					SharedPreferences.Editor pfsEditor = myPrefs.edit();
					pfsEditor.putStringSet("match_" + match.getIDMatch(), eventsOnMatch);
					pfsEditor.apply();
				}
			}
		}

		// Reads the club and sport IDs and the share URL base from two asset files. A missing or
		// non-numeric ID throws NumberFormatException.
		AssetsPropertyReader assetsPropertyReader = new AssetsPropertyReader(context);
		Properties applicationProperties = assetsPropertyReader.getProperties("custom.properties");
		Properties systemProperties = assetsPropertyReader.getProperties("config.properties");

		final int ID_Club = Integer.parseInt(applicationProperties.getProperty("IDClub"));
		final int ID_Sport = Integer.parseInt(applicationProperties.getProperty("IDSport"));
		final String URL_Share = systemProperties.getProperty("URLPathShare");

		APIServices apiServices = MyAPI.init(context, ApplicationInfo.class, "basic");

		// The loader is hidden only by the upload callback below, on success or on failure.
		matchLiveEventsFragment.showLoader();
		// Reports the share for this event. Its result is ignored, and it runs alongside the
		// upload.
		apiServices.shareEvents(event.getIDEvent()).enqueue(new APICallback<ResponseBody>(context, null) {
			@Override
			public void onSuccess(ResponseBody data) {
				/**
				 * not used
				 */
			}
		});

		// The captured view is compressed to a JPEG at quality 100 in memory and sent as the
		// multipart part "splashscreen".
		Bitmap bm = Tools.getBitmapFromView(view);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		MultipartBody.Part image = MultipartBody.Part.createFormData("splashscreen", "splashscreen.jpg",
				RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray()));

		MyAPI.init(context, Void.class, "basic").shareEvent(ID_Club, event.getIDEvent(), image)
				.enqueue(new APICallback<ResponseBody>(context, null) {
					@Override
					public void onFail(boolean fromServer) {
						matchLiveEventsFragment.hideLoader();
						Toast.makeText(context, "Erreur lors du partage", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseBody data) {
						matchLiveEventsFragment.hideLoader();
						// Builds the link text for the share sheet. Example: club 1, sport 3 and
						// event 99 give URL_Share + "/?type=event&club=1&sport=3&id=99".
						String text = URL_Share + "/?type=event&club=" + ID_Club + "&sport=" + ID_Sport + "&id=" + event.getIDEvent();
						Tools.shareImage(null, context, text, "Partager cet évènnement de match");
					}
				});
	}

	/**
	 * The fragment owns the enlarged view; the adapter only hands it the loaded bitmap.
	 */
	private void zoomImage(Bitmap bitmap) {
		matchLiveEventsFragment.showImageExpanded(bitmap);
	}

	/**
	 * An Animation that, instead of moving a view, sets a ProgressBar's progress from each
	 * interpolated frame time.
	 */
	private class ProgressBarAnimation extends Animation {
		private ProgressBar progressBar;
		private float from;
		private float to;

		ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
			super();
			this.progressBar = progressBar;
			this.from = from;
			this.to = to;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Linear interpolation. Example: from 0 to 100 at interpolatedTime 0.35 gives 35,
			// truncated to an int.
			float value = from + (to - from) * interpolatedTime;
			progressBar.setProgress((int) value);
		}
	}
}
