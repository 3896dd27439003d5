/*
 * Shows one Review as a row with a background image and a "By" line naming the source site. bind
 * stores the Review as the tag of the background view. A tap reads the Review back from the tag
 * and opens its url through an ACTION_VIEW intent, so the system chooses the app that handles it.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Objects.Review;
import it.quaterex.tvshowsmanager.R;

public class ReviewItem extends BindableFrameLayout<Review> {

    public ReviewItem(Context context) {
        super(context);
    }

    private ImageView img;
    private TextView text;
    private View background;

    @Override
    public int getLayoutId() {
        return R.layout.item_review;
    }

    @Override
    public void onViewInflated() {
        background=getRootView();
        img= (ImageView) getRootView().findViewById(R.id.img_item_review_background);
        text= (TextView) getRootView().findViewById(R.id.txt_item_review_title);
    }

    @Override
    public void bind(Review r) {
        Picasso.with(getContext()).load(r.url_img)
                .into(img);
        text.setText("By "+r.site);


        background.setTag(r);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // v is the background view the listener was set on, so its tag is the Review bound
                // last. A null or malformed url in the tag makes Uri.parse or startActivity fail
                // at tap time.
                i.setData(Uri.parse(((Review) v.getTag()).url));
                getContext().startActivity(i);
            }
        });



    }


}
