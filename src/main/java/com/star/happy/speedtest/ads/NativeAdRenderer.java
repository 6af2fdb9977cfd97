/*
 * Turns a loaded AdMob native ad into a view. render picks the layout by ad format and calls
 * bindViews to look up the shared child views into fields. populateAppInstall or populateContent
 * then registers those views with the SDK ad view, sets the texts and starts Picasso image loads.
 * The view fields and adView are overwritten by each render, so they describe only the most recent
 * ad. destroy releases the ad this renderer holds.
 */
package com.star.happy.speedtest.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.star.happy.speedtest.netmanager.R;

import java.util.List;

/**
 * Render for ads native.
 */
public class NativeAdRenderer {

    private Context context;
    private int appInstallLayout;
    private int contentLayout;

    /**
     * Set by bindViews and read by both populate methods, so bindViews must run first on the same
     * inflated view.
     */
    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView iconView;
    private TextView ctaView;
    private MediaView mediaView;

    private NativeAd nativeAd;
    private View adView;

    public NativeAdRenderer(Context context, int appInstallLayout, int contentLayout) {
        this.context = context;
        this.appInstallLayout = appInstallLayout;
        this.contentLayout = contentLayout;
    }

    /**
     * Returns null for a null ad. For an ad that is neither a NativeAppInstallAd nor a
     * NativeContentAd, returns whatever adView this renderer held before, which is null on first
     * use.
     */
    public View render(NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }

        // Kept so that destroy can release it. A later render replaces this reference without
        // destroying the ad held before.
        this.nativeAd = nativeAd;

        // The populate call's failures are only printed, so setNativeAd still runs after a partly
        // populated view. It comes after the asset views are registered inside populate.
        if (nativeAd instanceof NativeAppInstallAd) {
            // appInstallLayout must inflate a NativeAppInstallAdView root, because the cast in the
            // setNativeAd call below sits outside the try.
            adView = View.inflate(context, appInstallLayout, null);
            bindViews(1, adView);
            NativeAppInstallAd app = (NativeAppInstallAd) nativeAd;
            try {
                populateAppInstall(app, (NativeAppInstallAdView) adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((NativeAppInstallAdView) adView).setNativeAd(nativeAd);
        } else if (nativeAd instanceof NativeContentAd) {
            // contentLayout must likewise inflate a NativeContentAdView root for the casts below.
            adView = View.inflate(context, contentLayout, null);
            bindViews(2, adView);
            NativeContentAd content = (NativeContentAd) nativeAd;
            try {
                populateContent(content, (NativeContentAdView) adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((NativeContentAdView) adView).setNativeAd(nativeAd);
        }

        return adView;
    }

    // layout: 1 app install, 2 content, 3 media view
    private void bindViews(int layout, View view) {
        iconView = view.findViewById(R.id.iv_ad_logo);
        titleView = view.findViewById(R.id.tv_ad_title);
        bodyView = view.findViewById(R.id.tv_ad_content);
        ctaView = view.findViewById(R.id.tv_ad_btn_install);
        // Both values that render passes make the big image visible, so each layout must contain
        // iv_ad_big_img or setVisibility fails on null.
        if (layout == 1 || layout == 2) {
            imageView = view.findViewById(R.id.iv_ad_big_img);
            imageView.setVisibility(View.VISIBLE);
        } else if (layout == 3) {
            mediaView = view.findViewById(R.id.media_view_ad);
            mediaView.setVisibility(View.VISIBLE);
        }
    }

    private void populateAppInstall(NativeAppInstallAd ad, NativeAppInstallAdView adView) {
        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setIconView(iconView);
        adView.setImageView(imageView);
        adView.setCallToActionView(ctaView);

        // String.valueOf turns a null asset into the literal text null instead of throwing.
        String headline = String.valueOf(ad.getHeadline());
        String body = String.valueOf(ad.getBody());
        String callToAction = String.valueOf(ad.getCallToAction());

        titleView.setText(headline);
        bodyView.setText(body);
        ctaView.setText(callToAction);

        // Only the icon gets the rounded-corner transform. Both requests set
        // commercial_default_img as placeholder and error image before loading into their view.
        RequestCreator iconRequest = Picasso.with(context).load(ad.getIcon().getUri());
        iconRequest.transform(new CornerTransform(2, 0, CornerTransform.CornerType.ALL));
        iconRequest.placeholder(R.drawable.commercial_default_img);
        iconRequest.error(R.drawable.commercial_default_img);
        iconRequest.into(iconView);
        // Only the first image is used. An empty list starts no request, so the image view keeps
        // whatever its layout shows.
        List<NativeAd.Image> imageList = ad.getImages();
        if (imageList.size() > 0) {
            RequestCreator imageRequest = Picasso.with(context).load(imageList.get(0).getUri());
            imageRequest.placeholder(R.drawable.commercial_default_img);
            imageRequest.error(R.drawable.commercial_default_img);
            imageRequest.into(imageView);
        }
    }

    private void populateContent(NativeContentAd ad, NativeContentAdView adView) {
        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setLogoView(iconView);
        adView.setImageView(imageView);
        adView.setCallToActionView(ctaView);

        String headline = String.valueOf(ad.getHeadline());
        String body = String.valueOf(ad.getBody());
        String callToAction = String.valueOf(ad.getCallToAction());

        titleView.setText(headline);
        bodyView.setText(body);
        ctaView.setText(callToAction);

        // A content ad can lack a logo. In that case the default image is set directly and no
        // Picasso request is made.
        NativeAd.Image logo = ad.getLogo();
        if (logo == null) {
            iconView.setImageResource(R.drawable.commercial_default_img);
        } else {
            RequestCreator iconRequest = Picasso.with(context).load(logo.getUri());
            iconRequest.transform(new CornerTransform(2, 0, CornerTransform.CornerType.ALL));
            iconRequest.placeholder(R.drawable.commercial_default_img);
            iconRequest.error(R.drawable.commercial_default_img);
            iconRequest.into(iconView);
        }
        // Same first-image rule as for install ads.
        List<NativeAd.Image> imageList = ad.getImages();
        if (imageList.size() > 0) {
            RequestCreator imageRequest = Picasso.with(context).load(imageList.get(0).getUri());
            imageRequest.placeholder(R.drawable.commercial_default_img);
            imageRequest.error(R.drawable.commercial_default_img);
            imageRequest.into(imageView);
        }
    }

    /**
     * Calls destroy() on the held ad, then drops both references. A second call only clears
     * adView.
     */
    public void destroy() {
        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            }
            nativeAd = null;
        }
        adView = null;
    }

}
