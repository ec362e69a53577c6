/*
 * Runs the main screen: a two-page pager whose toolbar title follows the selected page, a toolbar
 * MIDI icon kept in step by the device callbacks and onResume, and a menu for help, feedback mail
 * and subscriptions. When the stored version code is below the installed one, onCreate writes a
 * default tempo and difficulty into one preferences file per song, plus a premium flag for most
 * songs. Purchases go through the billing client held in Global: requestPurchase fills a dialog
 * from queried product details, and the AboListener callbacks close that dialog or refresh the
 * song list. Back presses and picked files are passed on to the FragSong on the second page.
 */
package com.zenvero.PianoScore;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.zenvero.PianoScore.ui.CustomViewPager;
import com.zenvero.PianoScore.ui.SectionsPagerAdapter;
import com.miditools.PianoListener;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Registers itself with Global as both the piano receiver and the subscription listener, and
 * renews both registrations in onResume.
 */
public class MainActivity extends AppCompatActivity implements PianoListener, AboListener {

    CustomViewPager viewPager;
    SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Activity-scoped ViewModel; whether its songData is set decides what the back button does.
     */
    private MenuData data;
    /**
     * Toolbar icon for the MIDI connection state, updated in onCreate, in onResume and by the two
     * device callbacks.
     */
    private ImageView midi;
    /**
     * Purchase dialog built by the latest requestPurchase result; it is null until one has been
     * shown and is replaced on each request.
     */
    private Dialog purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // feature requests once content has been added, so these calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity);
        // A ViewModelProvider scoped to this activity returns the same MenuData across
        // configuration changes, so songData survives a rotation.
        data = new ViewModelProvider(this).get(MenuData.class);
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        SpringDotsIndicator dotsIndicator = findViewById(R.id.dot_indicator);
        // The dots indicator follows the pager's page count and scroll position.
        dotsIndicator.setViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_main);
        // The overflow menu shows the help icon in place of the default overflow icon.
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hud_help));
        // After setSupportActionBar there is always an action bar here; its title is hidden
        // because the layout's own title TextView is used instead.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        // Makes this activity the receiver for piano events; onResume repeats this every time the
        // activity comes back to the foreground.
        Global.global.getReceiver().setReceiver(this);
        midi = toolbar.findViewById(R.id.midiIndicator);
        // Only the connected icon is set here; onResume sets either icon from the same state, so a
        // disconnected state is shown from then on.
        if(Global.global.getMidiState()) midi.setImageResource(R.drawable.hud_midi);
        TextView title = toolbar.findViewById(R.id.title);
        title.setText(R.string.tab_0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 have titles; any other position leaves the previous text
                // unchanged.
                if (position == 0) title.setText(R.string.tab_0);
                if (position == 1) title.setText(R.string.tab_1);
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The Config file holds only the version code last seeded.
        SharedPreferences sp = getSharedPreferences("Config", MODE_PRIVATE);

        // If the package lookup fails, this stays 0, so the check below is false and nothing is
        // seeded on that launch.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // after install or update: store default tempo, difficulty and premium flag per bundled song
        if (sp.getInt("versionCode", 0) < versionCode) {
            // first install: show the song tab after a short delay
            if (sp.getInt("versionCode", 0) == 0) new Handler().postDelayed(() -> viewPager.setCurrentItem(1, true), 3000);
            // The new code is saved before seeding, so the next launch of the same build skips
            // this block. For example, stored 0 with installed 7 is a first install (tab switch
            // scheduled, then seeded); stored 7 with installed 8 seeds again and overwrites any
            // tempo and difficulty already in those files; stored 8 with installed 8 does nothing.
            sp.edit().putInt("versionCode",versionCode).apply();

            // Each song has its own preferences file named by its exact title, so a reader that
            // spells the title differently opens a separate, empty file. Every put uses its own
            // editor and apply, so each value is committed on its own. Tempos written here range
            // from 30 to 180 and difficulties from 1 to 5.
            SharedPreferences sp1 = getSharedPreferences("Bella Ciao", MODE_PRIVATE);
            sp1.edit().putInt("tempo",120).apply();
            sp1.edit().putInt("difficulty",4).apply();
            SharedPreferences sp2 = getSharedPreferences("Canon In D", MODE_PRIVATE);
            sp2.edit().putInt("tempo",100).apply();
            sp2.edit().putInt("difficulty",2).apply();
            SharedPreferences sp3 = getSharedPreferences("Concerto No1", MODE_PRIVATE);
            sp3.edit().putInt("tempo",120).apply();
            sp3.edit().putInt("difficulty",5).apply();
            SharedPreferences sp4 = getSharedPreferences("Greensleeves", MODE_PRIVATE);
            sp4.edit().putInt("tempo",120).apply();
            sp4.edit().putInt("difficulty",3).apply();
            SharedPreferences sp5 = getSharedPreferences("Jingle Bells", MODE_PRIVATE);
            sp5.edit().putInt("tempo",125).apply();
            sp5.edit().putInt("difficulty",1).apply();
            SharedPreferences sp6 = getSharedPreferences("Twinkle Twinkle Little Star", MODE_PRIVATE);
            sp6.edit().putInt("tempo",100).apply();
            sp6.edit().putInt("difficulty",1).apply();
            SharedPreferences sp7 = getSharedPreferences("When The Saints Go Marching In", MODE_PRIVATE);
            sp7.edit().putInt("tempo",120).apply();
            sp7.edit().putInt("difficulty",1).apply();
            SharedPreferences sp8 = getSharedPreferences("Valse En La Mineur", MODE_PRIVATE);
            sp8.edit().putInt("tempo",130).apply();
            sp8.edit().putInt("difficulty",3).apply();

            // From here on, all 35 songs also get premium set to true; the eight songs above never
            // have that key written, so a reader gets whatever default it passes.
            SharedPreferences sp9 = getSharedPreferences("Bermuda Blues", MODE_PRIVATE);
            sp9.edit().putInt("tempo",170).apply();
            sp9.edit().putInt("difficulty",4).apply();
            sp9.edit().putBoolean("premium", true).apply();
            SharedPreferences sp10 = getSharedPreferences("Can Can", MODE_PRIVATE);
            sp10.edit().putInt("tempo",140).apply();
            sp10.edit().putInt("difficulty",2).apply();
            sp10.edit().putBoolean("premium", true).apply();
            SharedPreferences sp11 = getSharedPreferences("Carmen Habanera", MODE_PRIVATE);
            sp11.edit().putInt("tempo",70).apply();
            sp11.edit().putInt("difficulty",3).apply();
            sp11.edit().putBoolean("premium", true).apply();
            SharedPreferences sp12 = getSharedPreferences("Csikos Post", MODE_PRIVATE);
            sp12.edit().putInt("tempo",140).apply();
            sp12.edit().putInt("difficulty",3).apply();
            sp12.edit().putBoolean("premium", true).apply();
            SharedPreferences sp13 = getSharedPreferences("Dance Of The Sugar Plum Fairy", MODE_PRIVATE);
            sp13.edit().putInt("tempo",120).apply();
            sp13.edit().putInt("difficulty",2).apply();
            sp13.edit().putBoolean("premium", true).apply();
            SharedPreferences sp14 = getSharedPreferences("Die Moldau", MODE_PRIVATE);
            sp14.edit().putInt("tempo",120).apply();
            sp14.edit().putInt("difficulty",2).apply();
            sp14.edit().putBoolean("premium", true).apply();
            SharedPreferences sp15 = getSharedPreferences("Eine Kleine Nachtmusik", MODE_PRIVATE);
            sp15.edit().putInt("tempo",148).apply();
            sp15.edit().putInt("difficulty",2).apply();
            sp15.edit().putBoolean("premium", true).apply();
            SharedPreferences sp16 = getSharedPreferences("Für Elise", MODE_PRIVATE);
            sp16.edit().putInt("tempo",60).apply();
            sp16.edit().putInt("difficulty",2).apply();
            sp16.edit().putBoolean("premium", true).apply();
            SharedPreferences sp17 = getSharedPreferences("G Minor Bach", MODE_PRIVATE);
            sp17.edit().putInt("tempo",90).apply();
            sp17.edit().putInt("difficulty",4).apply();
            sp17.edit().putBoolean("premium", true).apply();
            SharedPreferences sp18 = getSharedPreferences("Humoresque", MODE_PRIVATE);
            sp18.edit().putInt("tempo",70).apply();
            sp18.edit().putInt("difficulty",3).apply();
            sp18.edit().putBoolean("premium", true).apply();
            SharedPreferences sp19 = getSharedPreferences("If My Complaints Could Passions Move", MODE_PRIVATE);
            sp19.edit().putInt("tempo",120).apply();
            sp19.edit().putInt("difficulty",3).apply();
            sp19.edit().putBoolean("premium", true).apply();
            SharedPreferences sp20 = getSharedPreferences("Impromptu In Ges-Dur", MODE_PRIVATE);
            sp20.edit().putInt("tempo",80).apply();
            sp20.edit().putInt("difficulty",2).apply();
            sp20.edit().putBoolean("premium", true).apply();
            SharedPreferences sp21 = getSharedPreferences("In The Hall Of The Mountain King", MODE_PRIVATE);
            sp21.edit().putInt("tempo",160).apply();
            sp21.edit().putInt("difficulty",2).apply();
            sp21.edit().putBoolean("premium", true).apply();
            SharedPreferences sp22 = getSharedPreferences("Korobeiniki (Tetris)", MODE_PRIVATE);
            sp22.edit().putInt("tempo",125).apply();
            sp22.edit().putInt("difficulty",3).apply();
            sp22.edit().putBoolean("premium", true).apply();
            SharedPreferences sp23 = getSharedPreferences("Liebestraum", MODE_PRIVATE);
            sp23.edit().putInt("tempo",75).apply();
            sp23.edit().putInt("difficulty",2).apply();
            sp23.edit().putBoolean("premium", true).apply();
            SharedPreferences sp24 = getSharedPreferences("Lough Erin Shore", MODE_PRIVATE);
            sp24.edit().putInt("tempo",160).apply();
            sp24.edit().putInt("difficulty",2).apply();
            sp24.edit().putBoolean("premium", true).apply();
            SharedPreferences sp25 = getSharedPreferences("Memoires", MODE_PRIVATE);
            sp25.edit().putInt("tempo",145).apply();
            sp25.edit().putInt("difficulty",4).apply();
            sp25.edit().putBoolean("premium", true).apply();
            SharedPreferences sp26 = getSharedPreferences("Mondschein Sonata", MODE_PRIVATE);
            sp26.edit().putInt("tempo",50).apply();
            sp26.edit().putInt("difficulty",3).apply();
            sp26.edit().putBoolean("premium", true).apply();
            SharedPreferences sp27 = getSharedPreferences("Mozart Arioso", MODE_PRIVATE);
            sp27.edit().putInt("tempo",100).apply();
            sp27.edit().putInt("difficulty",1).apply();
            sp27.edit().putBoolean("premium", true).apply();
            SharedPreferences sp28 = getSharedPreferences("Nocturne Op9 No2", MODE_PRIVATE);
            sp28.edit().putInt("tempo",120).apply();
            sp28.edit().putInt("difficulty",2).apply();
            sp28.edit().putBoolean("premium", true).apply();
            SharedPreferences sp29 = getSharedPreferences("O Holy Night", MODE_PRIVATE);
            sp29.edit().putInt("tempo",90).apply();
            sp29.edit().putInt("difficulty",2).apply();
            sp29.edit().putBoolean("premium", true).apply();
            SharedPreferences sp30 = getSharedPreferences("Pair Of Wintry Winds", MODE_PRIVATE);
            sp30.edit().putInt("tempo",100).apply();
            sp30.edit().putInt("difficulty",2).apply();
            sp30.edit().putBoolean("premium", true).apply();
            SharedPreferences sp31 = getSharedPreferences("Pensee", MODE_PRIVATE);
            sp31.edit().putInt("tempo",80).apply();
            sp31.edit().putInt("difficulty",2).apply();
            sp31.edit().putBoolean("premium", true).apply();
            SharedPreferences sp32 = getSharedPreferences("Prelude In C", MODE_PRIVATE);
            sp32.edit().putInt("tempo",70).apply();
            sp32.edit().putInt("difficulty",2).apply();
            sp32.edit().putBoolean("premium", true).apply();
            SharedPreferences sp33 = getSharedPreferences("Prelude Op28 No20 In C Minor", MODE_PRIVATE);
            sp33.edit().putInt("tempo",30).apply();
            sp33.edit().putInt("difficulty",3).apply();
            sp33.edit().putBoolean("premium", true).apply();
            SharedPreferences sp34 = getSharedPreferences("Rondeau - Abdelazar Suite", MODE_PRIVATE);
            sp34.edit().putInt("tempo",180).apply();
            sp34.edit().putInt("difficulty",2).apply();
            sp34.edit().putBoolean("premium", true).apply();
            SharedPreferences sp35 = getSharedPreferences("Rondo Alla Turca", MODE_PRIVATE);
            sp35.edit().putInt("tempo",120).apply();
            sp35.edit().putInt("difficulty",4).apply();
            sp35.edit().putBoolean("premium", true).apply();
            SharedPreferences sp36 = getSharedPreferences("Scarborough Fair", MODE_PRIVATE);
            sp36.edit().putInt("tempo",120).apply();
            sp36.edit().putInt("difficulty",2).apply();
            sp36.edit().putBoolean("premium", true).apply();
            SharedPreferences sp37 = getSharedPreferences("Sonata Op28 No15", MODE_PRIVATE);
            sp37.edit().putInt("tempo",180).apply();
            sp37.edit().putInt("difficulty",3).apply();
            sp37.edit().putBoolean("premium", true).apply();
            SharedPreferences sp38 = getSharedPreferences("The Entertainer", MODE_PRIVATE);
            sp38.edit().putInt("tempo",150).apply();
            sp38.edit().putInt("difficulty",3).apply();
            sp38.edit().putBoolean("premium", true).apply();
            SharedPreferences sp39 = getSharedPreferences("Minuet In G Major", MODE_PRIVATE);
            sp39.edit().putInt("tempo",120).apply();
            sp39.edit().putInt("difficulty",2).apply();
            sp39.edit().putBoolean("premium", true).apply();
            SharedPreferences sp40 = getSharedPreferences("Clementi Sonatina", MODE_PRIVATE);
            sp40.edit().putInt("tempo",180).apply();
            sp40.edit().putInt("difficulty",2).apply();
            sp40.edit().putBoolean("premium", true).apply();
            SharedPreferences sp41 = getSharedPreferences("The Wild Horseman", MODE_PRIVATE);
            sp41.edit().putInt("tempo",120).apply();
            sp41.edit().putInt("difficulty",3).apply();
            sp41.edit().putBoolean("premium", true).apply();
            SharedPreferences sp42 = getSharedPreferences("Waltz In A Major", MODE_PRIVATE);
            sp42.edit().putInt("tempo",120).apply();
            sp42.edit().putInt("difficulty",4).apply();
            sp42.edit().putBoolean("premium", true).apply();
            SharedPreferences sp43 = getSharedPreferences("Waltz No17", MODE_PRIVATE);
            sp43.edit().putInt("tempo",120).apply();
            sp43.edit().putInt("difficulty",4).apply();
            sp43.edit().putBoolean("premium", true).apply();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is tested separately and every selection still reaches super, so the return
        // value always comes from the base class.
        int id = item.getItemId();
        if (id == R.id.help) showHelp(false);
        // Feedback builds an ACTION_SENDTO intent with a mailto URI and lets the user choose an
        // app from a chooser.
        if (id == R.id.feedback) startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@mail.example", null)), ""));
        // This may have no visible effect, because requestPurchase acts only when subscriptions
        // are supported.
        if (id == R.id.premium) requestPurchase();
        return super.onOptionsItemSelected(item);
    }

    /**
     * AboListener callback after a purchase update: it closes the dialog that requestPurchase
     * opened, so that dialog must already exist.
     */
    public void onPurchasesUpdated() {
        purchase.dismiss();
    }

    /**
     * AboListener callback: casts the pager's second fragment to FragSong and redraws its song
     * list, so the items reflect the new subscription.
     */
    public void onAboAcquired() {
        ((FragSong) sectionsPagerAdapter.fragments.get(1)).songLibrary.songAdapter.notifyDataSetChanged();
    }

    void requestPurchase() {
        // Continues only when the billing client reports that subscriptions are supported;
        // otherwise the request ends silently.
        if(Global.global.bc.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Three subscription product ids are queried, one for each of the three slots in the
            // purchase dialog.
            List<String> skuList = new ArrayList<>();
            skuList.add("1");
            skuList.add("2");
            skuList.add("3");
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
            // The dialog is built inside the asynchronous result, so it appears only after the
            // product details arrive.
            Global.global.bc.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                try {
                    // A new dialog replaces the field each time, so onPurchasesUpdated always
                    // dismisses the most recent one.
                    purchase = new Dialog(MainActivity.this);
                    purchase.setContentView(R.layout.purchase);
                    Objects.requireNonNull(purchase.getWindow()).getDecorView().setBackgroundColor(Color.TRANSPARENT);
                    purchase.getWindow().setGravity(Gravity.CENTER);
                    // Touches outside the dialog are ignored; it closes through the cancel button
                    // or a purchase update.
                    purchase.setCanceledOnTouchOutside(false);
                    purchase.show();
                    ImageButton cancel = purchase.findViewById(R.id.cancel);
                    cancel.setOnClickListener(view -> purchase.dismiss());
                    // For i from 1 to 3, the views title i, price i and item i are looked up by
                    // name with getIdentifier and paired with list entry i-1, so slot 1 shows
                    // skuDetailsList.get(0).
                    for (int i = 1; i < 4; i++) {
                        // A separate effectively final copy is needed because the click lambda
                        // below cannot capture the changing loop variable.
                        int index = i - 1;
                        TextView title = purchase.findViewById(getResources().getIdentifier("title" + i, "id", getPackageName()));
                        // Removes a trailing space-plus-parenthesised group: "Monthly (Extra)"
                        // becomes "Monthly", and a title without such an ending stays as it is.
                        title.setText(skuDetailsList.get(index).getTitle().replaceAll("(?> \\(.+?\\))$", ""));
                        TextView price = purchase.findViewById(getResources().getIdentifier("price" + i, "id", getPackageName()));
                        price.setText(skuDetailsList.get(index).getPrice());
                        purchase.findViewById(getResources().getIdentifier("item" + i, "id", getPackageName())).setOnClickListener(view -> {
                            BillingFlowParams params1 = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(index)).build();
                            // If the flow cannot be launched, the dialog stays open and a toast is
                            // the only feedback.
                            if(Global.global.bc.launchBillingFlow(MainActivity.this, params1).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(MainActivity.this, "couldn't reach Google Play", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // An exception while filling the slots, such as a list with fewer than three
                    // entries, ends the loop; the dialog is already showing and keeps the slots
                    // filled so far.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Opens the help dialog. With scrollToEnd set, it opens at the end of the text and, when
     * closed, clicks the activity's plus view. The menu calls it with false and a granted
     * permission calls it with true.
     */
    void showHelp(boolean scrollToEnd) {
        Dialog help = new Dialog(this);
        help.requestWindowFeature(Window.FEATURE_NO_TITLE);
        help.setContentView(R.layout.help);
        // Outside touches are ignored, so the close button handles the scrollToEnd follow-up.
        help.setCanceledOnTouchOutside(false);
        help.show();
        if(scrollToEnd) {
            ScrollView sv = help.findViewById(R.id.view);
            // jump to the end of the help text once it is laid out
            sv.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself so the jump happens only on the first
                            // draw; returning false cancels that draw, so the next draw shows the
                            // scrolled position.
                            sv.getViewTreeObserver().removeOnPreDrawListener(this);
                            sv.setScrollY(268435455);
                            return false;
                        }
                    });
        }
        Button close = help.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            help.dismiss();
            // Only the scrollToEnd path replays a click on the plus view, which is found through
            // the activity rather than the dialog.
            if (scrollToEnd) findViewById(R.id.plus).performClick();
        });
    }

    @Override
    public void onBackPressed() {
        // With no song data set, back behaves as usual and can finish the activity.
        if(data.songData == null) super.onBackPressed();
        else {
            // Clearing songData and popping the second page's child back stack go together, so the
            // following back press falls through to the default handling.
            data.songData = null;
            sectionsPagerAdapter.fragments.get(1).getChildFragmentManager().popBackStack();
        }
    }

    /**
     * Renews both Global registrations each time the activity returns, and reads the current MIDI
     * state from Global so the icon matches it whatever callbacks came before.
     */
    public void onResume() {
        Global.global.getReceiver().setReceiver(this);
        Global.global.setAboListener(this);
        if(Global.global.getMidiState()) midi.setImageResource(R.drawable.hud_midi);
        else midi.setImageResource(R.drawable.hud_midi_lost);
        super.onResume();
    }

    public void onSend(byte[] d, int off, int len, long timestamp) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result intent is handled; the returned file path goes to the
        // song library's customise view, with null and 0 for its other arguments.
        if(data != null && requestCode == 1) {
            FragSong fragSong = (FragSong) sectionsPagerAdapter.fragments.get(1);
            fragSong.songLibrary.showCustomize(data.getStringExtra("result_file_path"), null, 0);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission result is checked; an empty results array, which Android
        // delivers when a request is interrupted, does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) showHelp(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Device callbacks that only swap the toolbar icon between the connected and lost images.
     */
    public void deviceConnect() {
        midi.setImageResource(R.drawable.hud_midi);
    }

    public void deviceDisconnect() {
        midi.setImageResource(R.drawable.hud_midi_lost);
    }
}
