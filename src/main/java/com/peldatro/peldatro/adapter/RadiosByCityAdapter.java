package com.peldatro.peldatro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.peldatro.peldatro.R;
import com.peldatro.peldatro.XMultiRadioMainActivity;
import com.peldatro.peldatro.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;
import java.util.Set;

import unnamed.City;
import unnamed.ImageHelper;
import unnamed.Radio;
import unnamed.RecyclerListAdapter;

/**
 * Adapter for a list of cities where each city card expands into the radios of that city. The
 * radio rows are built once, in the holder constructor, and onBindItemHolder only refreshes the
 * city name and image.
 */
public class RadiosByCityAdapter extends RecyclerListAdapter<City> {

    private final int itemHeight;
    private final int itemWidth;
    private final String cityCode;
    private int itemLayoutId;
    private SharedPreferences favoritePrefs;

    private boolean expandLocked;
    private  FavoriteListener favoriteListener = null;

    /**
     * groupIndex starts at 0. Each new holder takes the city at groupIndex, which
     * onCreateItemHolder sets to the holder's view type, the position of its city.
     */
    public RadiosByCityAdapter(Context context, ArrayList<City> items, String cityCode, int itemHeight, int itemWidth) {
        super(context, items);
        groupIndex = 0;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        itemLayoutId = R.layout.city_radio_control;
        this.cityCode = cityCode;
        // Favorites are read from the "favoritePreferences" file. A radio counts as a favorite
        // when a string set is stored under its id.
        this.favoritePrefs = this.context.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int index) {

        // The city name and image follow the bound index. The radio rows inside this holder were
        // built for the same city, since each position has its own view type.
        RadiosByCityHolder vh = (RadiosByCityHolder) holder;

        City item = items.get(index);

        vh.cityName.setText(item.getName());

        // With no image name the default drawable is set directly, so a recycled view never keeps
        // the previous city's picture.
        if(!TextUtils.isEmpty(item.getImage()))
        {
            ImageHelper.displayImage(context,vh.cityImage,
                    item.getImageUrl(cityCode),
                    R.drawable.ic_rect_img_default);
        }
        else
        {
            vh.cityImage.setImageResource(R.drawable.ic_rect_img_default);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(itemLayoutId, parent, false);
        groupIndex = viewType;
        return new RadiosByCityHolder(itemView, cityCode);
    }

    /**
     * Holder for one city card. Its constructor inflates every radio row of one city into
     * radiosContainer, tracks the first AM and FM headers, and wires the expand, play, favorite
     * and jump-to-band clicks.
     */
    public class RadiosByCityHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tarjeta_radio)
        public RelativeLayout tarjeta_radio;

        @BindView(R.id.tv_city_name)
        public TextView cityName;

        @BindView(R.id.tabCountryName)
        public TextView tabCountryName;

        @BindView(R.id.tabCityName)
        public TextView tabCityName;

        @BindView(R.id.city_img)
        public ImageView cityImage;

        private LinearLayout radiosContainer;

        private TextView frequencyLabel;

        private ImageView openCloseArrow;

        private RelativeLayout expandableButton;

        private ImageView playButton;

        /**
         * Starts at -1, meaning no position has been recorded yet.
         */
        public int lastPosition = -1;

        public RadiosByCityHolder(View itemView, String cityCode) {
            super(itemView);

            // Must run before the listeners below, because cityName, tarjeta_radio and cityImage
            // are null until the binding fills them.
            ButterKnife.bind(this, itemView);
            cityName.setSelected(true);
            cityName.setOnClickListener(new ExpandClickListener());

            // Access to all the radios in the same city
            int groupIndex = RadiosByCityAdapter.this.groupIndex;
            // Reads the city at the shared groupIndex, set from the view type just before.
            int size = items.get(groupIndex).getRadios().size();
            final ArrayList<Radio> radios = items.get(groupIndex).getRadios();

            XMultiRadioMainActivity act = (XMultiRadioMainActivity) context;

            // Grab the linear radioLayout to where to add all the radios in the same city
            radiosContainer = itemView.findViewById(R.id.ll_radios);

            // Get the expandable button
            expandableButton = itemView.findViewById(R.id.expandable_button);

            frequencyLabel = itemView.findViewById(R.id.tv_radio_frequency);
            // Each frequency label is registered with the activity, so the activity's list keeps
            // growing with every holder created.
            act.frequencyViews.add(frequencyLabel);

            openCloseArrow = itemView.findViewById(R.id.openCloseArrow);

            playButton = itemView.findViewById(R.id.statePlayButton);

            expandableButton.setOnClickListener(new ExpandClickListener());

            tarjeta_radio.setOnClickListener(new ExpandClickListener());

            cityImage.setOnClickListener(new ExpandClickListener());

            // Hide all radios in city by default
            radiosContainer.setVisibility(View.GONE);

            // Initializes the RelativeLayout that contains the frequency header and the HR line.
            RelativeLayout frequencyLayout;

            // Initializes a RelativeLayout.LayoutParams object.
            RelativeLayout.LayoutParams params;

            // Initializes the button that will let the user "jump" to the FM/AM band.
            Button goto_fm = null;
            Button goto_am = null;

            // Initializes the layouts that the "jump to" buttons scroll to.
            RelativeLayout fmRowLayout = null;
            RelativeLayout amRowLayout = null;

            // Used to compare the frequency of the radios and display headers in case they change.
            String lastFreq = "";

            // Ensures the country and city tabs are filled from the first radio that gets past
            // this point only.
            boolean tabCountryChanged = false;

            // Create radio items or find if they exist
            for(int radioIndex = 0; radioIndex < size; radioIndex++) {

                // Grab the radio ID and frequencyText
                long id;
                String frequencyText;
                Set<String> playingEntry;

                try {

                    Radio r = radios.get(radioIndex);

                    SharedPreferences settings = RadiosByCityAdapter.this.context.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);

                    id = r.getId();
                    String idString = Long.toString(id);

                    // Any entry stored in "radioPlaying" under this radio's id marks it as the
                    // radio last played. If several radios match, the last one in the list wins.
                    playingEntry = settings.getStringSet(idString, null);

                    // Search for an element in SharedPreferences that match the current index
                    // If the radio is found, update the MainActivity accordingly
                    if(playingEntry != null) {
                        // Store the playing radio and its position in the list.
                        act.playingRadio = r;
                        act.playingCityIndex = groupIndex;
                        act.playingRadioIndex = radioIndex;
                    }

                    if (tabCountryChanged==false) {
                        tabCountryChanged = true;
                        this.tabCountryName.setText(r.getCountryName());
                        this.tabCityName.setText(r.getCityName());
                    }

                    // Finds the density scale factor for the current screen. Further convert dp to pixels.
                    final float scale = RadiosByCityAdapter.this.context.getResources().getDisplayMetrics().density;
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Initializes the RelativeLayout that contains all the elements about the radio;
                    // this includes radio image, details, FM/AM header.
                    this.rowLayout = new RelativeLayout(RadiosByCityAdapter.this.context);
                    this.rowLayout.setLayoutParams(params);

                    // Determines if a radio is AM (it contains an AM frequency value). We'll use this to display
                    // the frequency header.
                    String header;
                    boolean amRadio;
                    if(!TextUtils.isEmpty(r.getAmFrequency())) {
                        header = RadiosByCityAdapter.this.context.getResources().getString(R.string.frequency_header_am);
                        amRadio = true;
                    }
                    else {
                        header = RadiosByCityAdapter.this.context.getResources().getString(R.string.frequency_header_fm);
                        amRadio = false;
                    }

                    // Finds the frequency text (in regular format).
                    frequencyText = r.getFrequencyText();

                    // lastFreq will hold the reference to the last frequency found.
                    int visibility;
                    boolean headerNeeded;
                    // A header is emitted only when the band changes from the previous radio. With
                    // radios ordered FM, FM, AM, AM, the header appears before the first FM and
                    // the first AM only. An unordered list such as FM, AM, FM gets repeated
                    // headers.
                    if(!lastFreq.equals(header)) {
                        lastFreq = header;
                        visibility = View.VISIBLE;
                        headerNeeded = true;
                    } else {
                        visibility = View.GONE;
                        headerNeeded = false;
                    }


                    // Create the radio holding RelativeLayout that contains the entire radio info:
                    // image, station name, frequency, etc.
                    radioLayout = new RelativeLayout(RadiosByCityAdapter.this.context);

                    // Set the radio layout height.
                    int radioRowHeight = 88;
                    // dp to px with rounding. For example, 88 dp at density 2.0 gives (int)(176 +
                    // 0.5) = 176 px.
                    int rowHeight = (int)(radioRowHeight * scale + 0.5f);

                    // Define the parameters for the radio container as a RelativeLayout.LayoutParams object.
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight);

                    // Verify if we need to show the freq header or not.
                    if(headerNeeded) {
                        // Initializes the RelativeLayout that will include the freq. header and the horizontal line.
                        frequencyLayout = new RelativeLayout(RadiosByCityAdapter.this.context);
                        // Set the ID of the layout to easily recognize it.
                        frequencyLayout.setId(R.id.frequency);

                        // Since we'll handle the visibility of the header, sets the layout params.
                        RelativeLayout.LayoutParams header_layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        frequencyLayout.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_bg_color));
                        // Set the visibility of the header according to whether the band changed
                        frequencyLayout.setVisibility(visibility);
                        frequencyLayout.setLayoutParams(header_layout_params);

                        // Initializes the header text that will indicate the band (AM/FM).
                        this.headerText = new TextView(RadiosByCityAdapter.this.context);

                        // Initializes a RelativeLayout.LayoutParams object for the header text view and set it.
                        RelativeLayout.LayoutParams hTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        int toStart = (int)(3*scale + 0.5f);
                        hTextParams.setMarginStart(toStart);
                        hTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

                        this.headerText.setLayoutParams(hTextParams);

                        //Sets the header text to the corresponding AM/FM string according to the value of amRadio
                        this.headerText.setText(header);

                        this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                        this.headerText.setSingleLine(true);
                        // 4 is passed as a raw gravity value rather than a Gravity constant.
                        this.headerText.setGravity(4);

                        // Initializes the button that will allow the user "jump" to the next band based on the header.
                        this.gotoButton = new Button(RadiosByCityAdapter.this.context);

                        // In the AM header the button reads "go to FM", and fmRowLayout is only
                        // set in the FM branch. Its scroll target is therefore the FM header
                        // layout, and it stays null if no FM radio exists.
                        if(amRadio) {
                            this.gotoButton.setText(RadiosByCityAdapter.this.context.getResources().getString(R.string.text_gotofm));
                            // Sets the AM row holder
                            goto_fm = this.gotoButton;
                            // The "go to AM" target is the whole row that contains the AM header,
                            // while the FM target is only the header layout itself.
                            amRowLayout = rowLayout;
                        }
                        else {
                            this.gotoButton.setText(RadiosByCityAdapter.this.context.getResources().getString(R.string.text_gotoam));
                            // Sets the FM header holder

                            goto_am = this.gotoButton;
                            fmRowLayout = frequencyLayout;
                        }

                        // Defines the margins
                        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, RadiosByCityAdapter.this.context.getResources().getDisplayMetrics());

                        // Sets the layout parameters for the "GoTo" button.
                        RelativeLayout.LayoutParams hGoToParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        hGoToParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        hGoToParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        hGoToParams.setMarginEnd(px);

                        this.gotoButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        this.gotoButton.setLayoutParams(hGoToParams);
                        this.gotoButton.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.amfmbutton_background));


                        // Adds all the header elements to the layout
                        frequencyLayout.addView(this.gotoButton);
                        frequencyLayout.addView(this.headerText);

                        // Adds the header layout to the general row layout.
                        rowLayout.addView(frequencyLayout);

                        // Places the radio layout below the header.
                        params.addRule(RelativeLayout.BELOW, frequencyLayout.getId());
                    }

                    // Sets all of the layout parameters for the radio layout.
                    radioLayout.setLayoutParams(params);
                    radioLayout.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_bg_color));

                    // Sets a click listener for the radio layout.
                    radioLayout.setOnClickListener(new RadioClickListener(r, radios));


                    // Sets the divider that will be displayed between radios.
                    this.divider = new View(RadiosByCityAdapter.this.context);

                    // Sets the divider height to 1dp (approx.)
                    final int divider_height = 1;
                    final float divider_height_scaled = divider_height * RadiosByCityAdapter.this.context.getResources().getDisplayMetrics().density;
                    final int divider_height_px = (int)(divider_height_scaled + 0.5f);

                    // Sets the divider params.
                    RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            divider_height_px);

                    this.divider.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_color_divider));
                    this.divider.setLayoutParams(dividerParams);

                    // Initializes the image that will represent the radio in the layout (its logo).
                    this.radioImage = new ImageView(RadiosByCityAdapter.this.context);
                    // Sets its ID so we can easily reference it
                    this.radioImage.setId(R.id.imgRadio);

                    // Defines some dimensions for the radio image
                    final int radio_icon_height_dp = 60;
                    final float radio_icon_height_scaled_px = radio_icon_height_dp * scale;
                    final int radio_icon_height_px = (int)(radio_icon_height_scaled_px + 0.5f);

                    // Define the margins
                    final int mg_dp = 10;
                    // The margin is computed in SP units, so it grows with the font scale setting,
                    // unlike the DP-based sizes around it.
                    final int mg_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mg_dp,
                            RadiosByCityAdapter.this.context.getResources().getDisplayMetrics());


                    // Defines the layout params.
                    RelativeLayout.LayoutParams radioImageParams = new RelativeLayout.LayoutParams(radio_icon_height_px, radio_icon_height_px);
                    radioImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    radioImageParams.setMarginStart(mg_px);

                    this.radioImage.setLayoutParams(radioImageParams);
                    this.radioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (!TextUtils.isEmpty(r.getImage())) {
                        String imageUrl = r.getImageUrl(cityCode);
                        ImageHelper.displayImage(RadiosByCityAdapter.this.context, this.radioImage,
                                imageUrl,
                                R.drawable.ic_rect_img_default);
                    }
                    else
                    {
                        this.radioImage.setImageResource(R.drawable.ic_rect_img_default);
                    }

                    this.radioImage.setLayoutParams(radioImageParams);

                    // Define the layout parameters for the text layout
                    // Start layout
                    this.textContainer = new LinearLayout(RadiosByCityAdapter.this.context);

                    final int px_text = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, RadiosByCityAdapter.this.context.getResources().getDisplayMetrics());

                    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    linearParams.setMargins(px_text,0,px_text,0);

                    this.textContainer.setOrientation(LinearLayout.VERTICAL);

                    // Creates the TextView and its layout params.
                    this.radioName = new TextView(RadiosByCityAdapter.this.context);

                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    this.radioName.setSingleLine(true);

                    this.radioName.setText(r.getName());
                    this.radioName.setTextColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_color_main_text));
                    this.radioName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    this.radioName.setTypeface(Typeface.DEFAULT_BOLD);

                    this.radioName.setLayoutParams(textParams);

                    this.radioSubtitle = new TextView(RadiosByCityAdapter.this.context);
                    RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    this.radioSubtitle.setSingleLine(true);
                    // Sets TextView to marquee
                    this.radioSubtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    this.radioSubtitle.setMarqueeRepeatLimit(-1);
                    this.radioSubtitle.setTextColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_color_main_text));
                    this.radioSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                    this.radioSubtitle.setText(r.getSubtitle());
                    this.radioSubtitle.setLayoutParams(textParams2);

                    // End text layout

                    // Start custom Layout
                    this.dataContainer = new LinearLayout(RadiosByCityAdapter.this.context);
                    this.dataContainer.setId(R.id.custom_radio_data);

                    // Defines the margins
                    final int px_cdl = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, RadiosByCityAdapter.this.context.getResources().getDisplayMetrics());

                    RelativeLayout.LayoutParams dataLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    dataLayoutParams.setMarginEnd(px_cdl);
                    // setMargins overwrites the margin just set by setMarginEnd, so only this call
                    // determines the margins.
                    dataLayoutParams.setMargins(0,px_cdl,px_cdl,px_cdl);

                    this.dataContainer.setOrientation(LinearLayout.VERTICAL);

                    // Creates the TextView for frequency just above the squared box
                    this.frequencyValue = new TextView(RadiosByCityAdapter.this.context);

                    RelativeLayout.LayoutParams frequencyValueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    this.frequencyValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    this.frequencyValue.setText(r.getFrequency());
                    this.frequencyValue.setGravity(Gravity.CENTER);
                    this.frequencyValue.setSingleLine(true);
                    this.frequencyValue.setLayoutParams(frequencyValueParams);

                    // Now, add a squared TextView that will hold the frequency and band
                    this.frequencyBadge = new TextView(RadiosByCityAdapter.this.context);

                    // Set the margins and layout parameters
                    int squareMargin = (int) (10*scale + 0.5f);
                    int sqWidth = (int) (80*scale + 0.5f);
                    int sqHeight = (int) (32*scale + 0.5f);
                    RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(sqWidth,sqHeight);
                    int topMargin = (int) (5*scale + 0.5f);
                    textViewParams.setMargins(squareMargin, topMargin, squareMargin, 0);

                    // Sets the drawable (background) for the text view
                    this.frequencyBadge.setBackground(RadiosByCityAdapter.this.context.getResources().getDrawable(R.drawable.fondo_freq_barra_ciuiades));

                    // Set the layout options and colors, etc.
                    this.frequencyBadge.setGravity(Gravity.CENTER);
                    this.frequencyBadge.setSingleLine(true);

                    this.frequencyBadge.setText(frequencyText);
                    this.frequencyBadge.setTextColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.white));
                    this.frequencyBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);

                    this.frequencyBadge.setLayoutParams(textViewParams);

                    // Adds all custom elements to the data layout
                    this.dataContainer.addView(this.frequencyValue);
                    this.dataContainer.addView(this.frequencyBadge);

                    // Checks if the current station is set as one of the favorites, and initializes the liked status accordingly
                    if(favoritePrefs.getStringSet(Long.toString(r.getId()), null) != null){
                        r.setFavorite(true);
                    }

                    // Initializes the LikeButton object.
                    this.likeButton = new LikeButton(RadiosByCityAdapter.this.context);
                    this.likeButton.setId(R.id.likeButton);

                    // Defines the margins
                    final int px_lb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, RadiosByCityAdapter.this.context.getResources().getDisplayMetrics());

                    // Define the layout options for the liked button
                    RelativeLayout.LayoutParams likeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    likeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    likeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    likeButtonParams.setMarginEnd(px_lb);

                    this.likeButton.setAnimationScaleFactor(2);
                    this.likeButton.setIconSizeDp(24);
                    this.likeButton.setLikeDrawableRes(R.drawable.ic_heart_red_36dp);
                    this.likeButton.setLiked(r.isFavorite());


                    this.likeButton.setUnlikeDrawableRes(R.drawable.ic_heart_gray_36dp);

                    this.likeButton.setLayoutParams(likeButtonParams);
                    this.likeButton.setOnLikeListener(new OnLikeListener() {
                        @Override
                        public void liked(LikeButton likeButton) {
                            // Notifies the listener that the radio was liked.
                            if(favoriteListener != null){
                                favoriteListener.onFavorite(r, true);
                            }
                        }

                        @Override
                        public void unLiked(LikeButton likeButton) {
                            // Notifies the listener that the radio was unliked.
                            if(favoriteListener != null){
                                favoriteListener.onFavorite(r, false);
                            }
                        }
                    });

                    // Creates the bottom separator
                    this.bottomDivider = new View(RadiosByCityAdapter.this.context);

                    // Sets the divider height to 1dp (approx.)
                    final int bottom_divider_height = 1;
                    final float bottom_divider_height_scaled = bottom_divider_height * RadiosByCityAdapter.this.context.getResources().getDisplayMetrics().density;
                    final int bottom_divider_height_px = (int)(bottom_divider_height_scaled + 0.5f);

                    // Sets the divider params.
                    RelativeLayout.LayoutParams bottomDividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            bottom_divider_height_px);
                    bottomDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    this.bottomDivider.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.list_view_color_divider));
                    this.bottomDivider.setLayoutParams(bottomDividerParams);

                    // The rules reference ids set earlier: custom_radio_data, imgRadio and
                    // likeButton. Without those ids the relative positions would not resolve.
                    linearParams.addRule(RelativeLayout.START_OF, this.dataContainer.getId());
                    linearParams.addRule(RelativeLayout.END_OF, this.radioImage.getId());
                    this.textContainer.setLayoutParams(linearParams);

                    dataLayoutParams.addRule(RelativeLayout.START_OF, this.likeButton.getId());
                    this.dataContainer.setLayoutParams(dataLayoutParams);

                    // Populate textDataLayout
                    this.textContainer.addView(this.radioName);
                    this.textContainer.addView(this.radioSubtitle);

                    // Adds everything to radioLayout
                    if(headerNeeded)
                    {
                        radioLayout.addView(this.divider);
                    }
                    radioLayout.addView(this.radioImage);
                    radioLayout.addView(this.textContainer);
                    radioLayout.addView(this.dataContainer);
                    radioLayout.addView(this.likeButton);
                    radioLayout.addView(this.bottomDivider);

                    // Adds the complete, filled-in radio layout to the general row layout.
                    rowLayout.addView(radioLayout);

                    // Adds the whole row layout to the radios container.
                    this.radiosContainer.addView(rowLayout);

                } catch (Exception ex) {
                    // A radio whose row cannot be built is skipped.
                }
            }

            // Sets the OnClick listeners for the "jump to" buttons.
            if(goto_fm != null && fmRowLayout != null) {
                // Passes the last built rowLayout as lastRow. ScrollClickListener stores lastRow
                // but never reads it.
                goto_fm.setOnClickListener(new ScrollClickListener(this.radiosContainer, this.rowLayout, fmRowLayout));
            }

            if(goto_am != null && amRowLayout != null) {
                goto_am.setOnClickListener(new ScrollClickListener(this.radiosContainer, this.rowLayout, amRowLayout));
            }
        }

        /**
         * Toggles the visibility of the city's radio rows. While nothing is playing, the city bar
         * is highlighted as well, and expandLocked blocks the toggle entirely.
         */
        public class ExpandClickListener implements View.OnClickListener {

            @Override
                    public void onClick(View v) {

                XMultiRadioMainActivity act = (XMultiRadioMainActivity) context;

                if(!act.isPlaying())
                    clearHighlight();

                // If radios container is not visible, show it. Otherwise, hide radios container.
                if(radiosContainer.getVisibility() == View.GONE) {
                    // The cast assumes radiosContainer's parent is the RelativeLayout whose first
                    // child is the city bar.
                    RelativeLayout card = (RelativeLayout) radiosContainer.getParent();

                    if(!act.isPlaying())
                        highlightRow(card);

                    //Los radios son visibles
                    if (!RadiosByCityAdapter.this.expandLocked) {
                        radiosContainer.setVisibility(View.VISIBLE);
                        try {
                            openCloseArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
                        } catch (Exception ex)
                        {

                        }
                    }
                }
                else {
                    if (!RadiosByCityAdapter.this.expandLocked) {
                        radiosContainer.setVisibility(View.GONE);
                        //Los radios son invisibles
                        try {
                            openCloseArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
                        } catch (Exception ex) {

                        }
                    }
                    }

            }

            /**
             * Grays the city bar and records it in the activity, so the highlight can be cleared
             * later.
             */
            private void highlightRow(RelativeLayout card) {
                RelativeLayout cityBar = (RelativeLayout) card.getChildAt(0);
                cityBar.setBackground(RadiosByCityAdapter.this.context.getResources().getDrawable(R.drawable.barra_ciudades_gris));
                XMultiRadioMainActivity act = (XMultiRadioMainActivity) context;
                act.selectedCityBar = cityBar;
            }

            public void clearHighlight() {
                // This assumes the view hierarchy is radiosContainer, then its card, then the
                // YPYRecyclerView. Every visible card's first child is reset to the white bar.
                YPYRecyclerView rv = (YPYRecyclerView) radiosContainer.getParent().getParent();

                for(int childIndex = 0; childIndex < rv.getChildCount(); childIndex++) {
                    RelativeLayout card = (RelativeLayout) rv.getChildAt(childIndex);
                    ((RelativeLayout) card.getChildAt(0)).setBackground(RadiosByCityAdapter.this.context.getResources().getDrawable(R.drawable.barra_ciudades_blanca));
                }
            }
        }

        /**
         * Handles a tap on a radio row. It marks the row as selected, replaces the stored playing
         * radio with this one, and starts playback.
         */
        public class RadioClickListener implements View.OnClickListener {

            Radio r;
            ArrayList<Radio> rs;

            public RadioClickListener(Radio r, ArrayList<Radio> rs) {
                this.r = r;
                this.rs = rs;
            }

            private void highlightRow(RelativeLayout card) {
                RelativeLayout cityBar = (RelativeLayout) card.getChildAt(0);
                cityBar.setBackground(RadiosByCityAdapter.this.context.getResources().getDrawable(R.drawable.barra_ciudades_gris));
                XMultiRadioMainActivity act = (XMultiRadioMainActivity) context;
                act.selectedCityBar = cityBar;
            }

            public void clearHighlight() {
                RelativeLayout selected = ((XMultiRadioMainActivity) context).selectedCityBar;
                if (selected != null) {
                    selected.setBackground(RadiosByCityAdapter.this.context.getResources().getDrawable(R.drawable.barra_ciudades_blanca));
                }
            }

            @Override
            public void onClick(View v) {

                XMultiRadioMainActivity act = (XMultiRadioMainActivity) context;

                if(act.isPlaying()) {
                    clearHighlight();
                    // Three levels up from the tapped radioLayout come rowLayout, radiosContainer
                    // and then the city card.
                    highlightRow((RelativeLayout) v.getParent().getParent().getParent());
                }

                v.setBackgroundColor(RadiosByCityAdapter.this.context.getResources().getColor(R.color.selected_radio_station));

                // The play state icon has to be assigned before clearPlayingState and
                // refreshPlayingState run, because they may update it.
                act.statePlayButton = playButton;
                act.clearPlayingState();

                SharedPreferences settings = RadiosByCityAdapter.this.context.getSharedPreferences("radioPlaying", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // Clearing the editor first leaves exactly one playing radio in "radioPlaying".
                // The constructor relies on this to restore the playing radio.
                editor.clear();

                // Set the radio id to the radioPlaying preference
                Set<String> ps = r.toStringSet();
                String id = Long.toString(r.getId());
                editor.putStringSet(id, ps);
                // commit writes synchronously, so the entry already exists when playRadio runs.
                editor.commit();

                act.selectedRadioLayout = (RelativeLayout) v;

                act.refreshPlayingState();
                act.playRadio(r, rs);
            }
        }

        public TextView headerText;
        public Button gotoButton;

        public View divider;

        public ImageView radioImage;
        public LinearLayout textContainer;
        public TextView radioName;
        public TextView radioSubtitle;

        public LinearLayout dataContainer;
        public TextView frequencyValue;
        public TextView frequencyBadge;

        public LikeButton likeButton;

        public RelativeLayout radioLayout;
        public RelativeLayout rowLayout;

        public View bottomDivider;
    }

    // Scrolls down the list so the targeted row (the one that will allow the user to "go to AM" or
    // "go to FM" is seen; this prevents the title to be hidden when "scrolled", but also provides a
    // better navigation experience.
    public class ScrollClickListener implements View.OnClickListener {

        RelativeLayout lastRow;
        RelativeLayout target;
        ViewGroup container;

        public ScrollClickListener(ViewGroup container, RelativeLayout lastRow, RelativeLayout target) {
            this.lastRow = lastRow;
            this.target = target;
            this.container = container;
        }

        @Override
        public void onClick(View v) {

            // The work is posted so it runs after the current layout pass, when the on-screen
            // location of target is known.
            container.post(new Runnable() {
                @Override
                public void run() {
                    YPYRecyclerView parent = (YPYRecyclerView) container.getParent().getParent();
                    int[] relativeTop = new int[2];
                    int targetHeight;

                    parent.computeScroll();
                    target.getLocationInWindow(relativeTop);
                    targetHeight = target.getHeight();

                    // If the target is above the top of the window, the list scrolls three of the
                    // target's heights further up. For example, with top = -200 and height = 40,
                    // it scrolls by -200 - 120 = -320.
                    if(relativeTop[1] < 0)
                        targetHeight = 3 * targetHeight;

                    parent.scrollBy(0, relativeTop[1] - targetHeight);
                }
            });
        }
    }

    public interface FavoriteListener{
        void onFavorite(Radio radio, boolean liked);
    }

    public void setFavoriteListener(FavoriteListener listener){
        this.favoriteListener=listener;
    }

}
