/*
 * Shows one Season as a row with a title, a seen/total episode count and a progress bar, all
 * filled in bind. The count turns a fixed colour while episodes remain unseen. Tapping the row
 * opens an episode list fragment for that season's episodes and adds the change to the back stack.
 */
package it.quaterex.tvshowsmanager.Items;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.nlopez.smartadapters.views.BindableFrameLayout;

import it.quaterex.tvshowsmanager.Activity_main;
import it.quaterex.tvshowsmanager.Fragment_episodes_list;
import it.quaterex.tvshowsmanager.Objects.Season;
import it.quaterex.tvshowsmanager.R;

public class SeasonItem extends BindableFrameLayout<Season> {

    public SeasonItem(Context context) {
        super(context);
    }

    private ProgressBar progress;
    private TextView text;
    private TextView nums;
    private View background;

    @Override
    public int getLayoutId() {
        return R.layout.item_season;
    }

    @Override
    public void onViewInflated() {
        background=getRootView();
        progress= (ProgressBar) getRootView().findViewById(R.id.progress_item_season);
        text= (TextView) getRootView().findViewById(R.id.txt_item_season);
        nums= (TextView) getRootView().findViewById(R.id.txt_item_season_numbers);
    }

    @Override
    public void bind(Season s) {

        text.setText("Stagione "+s.number);
        // For example, 3 episodes seen out of 10 shows "3/10".
        nums.setText(s.numEpisodesSeen()+"/"+s.numEpisodes());
        // Both branches set a colour, so a recycled row loses the colour it was given for an
        // unfinished season. When all episodes are seen, the count takes the title's colours.
        if ( s.numEpisodes()!=s.numEpisodesSeen() ){
            nums.setTextColor(Color.parseColor("#43A047"));
        }else{
            nums.setTextColor(text.getTextColors());
        }
        try {
            // Multiplying before dividing keeps integer precision: 3 seen out of 8 gives 300/8 =
            // 37. A season with zero episodes divides by zero, and the catch shows an empty bar
            // instead.
            progress.setProgress((100*s.numEpisodesSeen())/s.numEpisodes());
        }catch (ArithmeticException e){
            progress.setProgress(0);
        }


        background.setTag(s);
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast assumes an Activity_main context. The fragment gets the episodes of the
                // tagged Season.
                FragmentManager fragmentManager = ((Activity_main) getContext()).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.container_fragment, Fragment_episodes_list.newInstance(((Season) v.getTag()).episodes), "fragment_corrente").addToBackStack("").commit();

            }
        });
    }

}
