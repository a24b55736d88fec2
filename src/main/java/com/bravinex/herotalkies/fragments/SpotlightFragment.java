/*
 * Renders one spotlight card: an overlay image loaded with Glide, a tag label and a click action.
 * The tag's background comes from the spotlight's colour or, when that is unset, from the image's
 * vibrant palette colour. The SpotlightItem arrives in the arguments under the key spotlight, is
 * read in onViewCreated (from saved state when present) and is saved again in onSaveInstanceState.
 * onCreateView sizes the card to the screen width minus padding on both sides, at a 16:9 ratio.
 * Tapping opens the linked content's details or, failing that, resolves the spotlight URL as a
 * deep link.
 */
package com.bravinex.herotalkies.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.SpotlightItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.deeplink.DeepLinkResolver;
import com.bravinex.herotalkies.deeplink.DirectNavigator;

public class SpotlightFragment extends Fragment {

    @BindView(R.id.ivSpotlightOverlay)
    ImageView ivSpotlightOverlay;

    @BindView(R.id.tvSpotlightTag)
    TextView tvSpotlightTag;

    /**
     * Null until onViewCreated reads it; the click listener and the Glide callback read it later.
     */
    SpotlightItem spotlight;

    /**
     * Create a new instance of SpotlightFragment, providing the spotlight
     * as an argument.
     */
    public static SpotlightFragment newInstance(SpotlightItem spotlight) {
        SpotlightFragment f = new SpotlightFragment();

        Bundle args = new Bundle();
        args.putParcelable("spotlight", spotlight);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the arguments, so onViewCreated can read either bundle the same
        // way.
        outState.putParcelable("spotlight", spotlight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spotlight, container, false);

        final RelativeLayout rlSpotlight = (RelativeLayout) v.findViewById(R.id.rlSpotlight);

        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The cast binds before the multiplication, so the dimension is truncated first and then
        // doubled, one padding per side.
        int pad = (int) getActivity().getResources().getDimension(R.dimen.spotlight_padding) * 2;
        // Example: a 1080-pixel-wide screen and a 16-pixel padding give pad 32, width 1048 and
        // height (int)(1048 × 0.5625) = 589.
        int imageWidth = metrics.widthPixels - pad;
        // 16:9 aspect ratio
        int imageHeight = (int) (imageWidth * 0.5625);
        // Mutates the existing params object in place; this takes effect because the first layout
        // pass has not happened yet.
        rlSpotlight.getLayoutParams().height = imageHeight;
        rlSpotlight.getLayoutParams().width = imageWidth;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linked content takes priority. The deep-link branch runs only when there is no
                // content and the URL is not null, not empty and not the literal text "null".
                if(spotlight != null && spotlight.getContent() != null) {
                    IntentHelper.openDetails(getActivity(), spotlight.getContent().getObjectId());
                }else if(spotlight.getSpotlightUrl() != null && !spotlight.getSpotlightUrl().equals("") && !spotlight.getSpotlightUrl().equals("null")){
                    DirectNavigator navigator = new DirectNavigator();
                    DeepLinkResolver dplr = new DeepLinkResolver(getActivity(), navigator, false);
                    dplr.handleUri(Uri.parse(spotlight.getSpotlightUrl()));
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();

        // Saved state replaces the arguments when present; either way the bundle must hold a
        // spotlight, because the code below dereferences it.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        }

        spotlight = bundle.getParcelable("spotlight");


        // Loads the overlay as a Bitmap so the palette can be computed from it; the callback runs
        // when the load finishes, which can be after this method returns.
        Glide.with(getActivity())
                .load(spotlight.getOverlayUrl())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        ivSpotlightOverlay.setImageBitmap(bitmap);

                        // Calculate color of vibrant palette on spotlight image
                        // A missing colour or "#000000" counts as unset and is replaced by the
                        // image's vibrant colour. Any other value is parsed directly.
                        if (spotlight.getBgColour() == null || spotlight.getBgColour().equalsIgnoreCase("#000000")) {
                            if (bitmap != null) {
                                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        // With fallback 0, an image without a vibrant swatch
                                        // yields 0, which the alpha step below turns into opaque
                                        // black.
                                        int fallback = 0;
                                        int rgb = palette.getVibrantColor(fallback);

                                        //just get the default vibrant color
                                        int red = Color.red(rgb);
                                        int green = Color.green(rgb);
                                        int blue = Color.blue(rgb);

                                        // Forcing alpha to 255 makes the background fully opaque
                                        // whatever alpha the palette colour carried; for example,
                                        // 0 becomes 0xFF000000.
                                        int alpha = 255;

                                        //setting opaqueness
                                        int opaqueRGB = Color.argb(alpha, red, green, blue);
                                        tvSpotlightTag.setBackgroundColor(opaqueRGB);
                                    }
                                });
                            }
                        } else {
                            // Color.parseColor throws IllegalArgumentException on a string it
                            // cannot read, such as "blue-ish"; the catch leaves the tag's
                            // background unchanged.
                            try {
                                tvSpotlightTag.setBackgroundColor(Color.parseColor(spotlight.getBgColour()));
                            } catch (Exception e) {

                            }
                        }
                    }
                });


        tvSpotlightTag.setText(spotlight.getSpotlightTag());

        String spotlightType = spotlight.getSpotlightType();
        String spotlightTitle = "";

        if ("movie".equalsIgnoreCase(spotlightType)) {
            // For a movie, the title is the first name from the comma-and-space separated cast,
            // then " - ", then the content name; a cast of "A, B" and name "X" give "A - X". This
            // path requires non-null content and cast.
            String actors[] = spotlight.getContent().getCast().split(", ");
            if (actors.length > 0) {
                spotlightTitle += actors[0];
            }

            spotlightTitle += " - ";
            spotlightTitle += spotlight.getContent().getName();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
