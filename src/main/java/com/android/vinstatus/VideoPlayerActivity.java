/*
 * Plays a remote video whose ID, URL, title and thumbnail arrive as intent extras, shows a
 * horizontal list of related videos fetched with Retrofit, and lets the user save or share the
 * video. onCreate binds the views, reads the extras, loads the banner ad, sets up playback, then
 * requests the related list and creates the interstitial ad. Each save or share handler first
 * checks for VINStatus/<title>.mp4 on external storage. If the file is missing, the handler runs
 * DownloadVideoTask with a key, and the task's onPostExecute calls the matching share method once
 * the copy succeeds. The interstitial shows when playback completes, and closing it finishes the
 * activity.
 */
package com.android.vinstatus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vinstatus.adapters.RelatedVideoListAdapter;
import com.android.vinstatus.interfaces.VideoListListener;
import com.android.vinstatus.models.VideoListResponse;
import com.android.vinstatus.webservices.ApiClient;
import com.android.vinstatus.webservices.ApiInterface;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the rewarded-video listener interface, but every rewarded callback below is empty and
 * nothing in this class registers it with an ad.
 */
public class VideoPlayerActivity extends AppCompatActivity implements RewardedVideoAdListener {

    @BindView(R.id.videoView)
    VideoView videoView;

    /**
     * Video URL from the "path" extra. Both the VideoView and DownloadVideoTask read it.
     */
    private String path;
    /**
     * Title from the "title" extra. videoFileName builds the saved file's name from it, so the
     * handlers and the task all resolve the same file.
     */
    private String title;

    @BindView(R.id.lblTitle)
    TextView lblTitle;

    @BindView(R.id.recyclerRelated)
    RecyclerView recyclerView;

    @BindView(R.id.downloadProgress)
    ProgressBar downloadProgress;

    @BindView(R.id.framePlayer)
    FrameLayout framePlayer;

    @BindView(R.id.progressVideo)
    ProgressBar progressVideo;

    @BindView(R.id.progressRelated)
    ProgressBar progressRelated;

    @BindView(R.id.imgPlaceHolder)
    ImageView imgPlaceHolder;

    /**
     * Created in initInterstitialAd at the end of onCreate. The completion listener reads it, so
     * it must exist before playback can finish.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Rebuilt on each video size change, because only onVideoSizeChanged assigns it.
     */
    private MediaController mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);
        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Defaults to 0 when the extra is missing, and is sent unchanged as the related-list
        // request ID.
        int id = getIntent().getIntExtra("id",0);
        path = getIntent().getStringExtra("path");
        title = getIntent().getStringExtra("title");
        String thumb = getIntent().getStringExtra("thumb");

        lblTitle.setText(title);
        // The thumbnail covers the player until onPlayVideo hides it.
        Picasso.with(VideoPlayerActivity.this).load(thumb).placeholder(R.drawable.placeholder).into(imgPlaceHolder);

        // Initializes MobileAds before initInterstitialAd creates the interstitial further down.
        loadAd();

        // This only prepares the stream. Playback starts in onPlayVideo.
        videoView.setVideoURI(Uri.parse(path));
        videoView.requestFocus();

        // The spinner stays until onPrepared hides it.
        progressVideo.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressVideo.setVisibility(View.GONE);
                // The media controller is attached only here, so it appears only after the player
                // reports a video size. Every report builds and anchors a fresh controller.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mc = new MediaController(VideoPlayerActivity.this);
                        videoView.setMediaController(mc);
                        mc.setAnchorView(videoView);
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // If the interstitial has not loaded yet, nothing happens and the activity stays
                // open.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });

        // Both calls come after the playback listeners are set, so a quick completion still finds
        // mInterstitialAd assigned.
        initRelatedVideoListWebservice(id);
        initInterstitialAd();
    }

    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_player));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Closing the ad ends this screen, so watching a video to the end and dismissing the
            // ad exits the player.
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    private void loadAd() {
        // Initializes the ads SDK with the app ID string, then loads the banner found by the
        // adViewExit ID.
        MobileAds.initialize(this,getResources().getString(R.string.ad_id));
        AdView mAdView = findViewById(R.id.adViewExit);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled. Any other item returns false, so other handlers still get
        // a chance to process it.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    private void initRelatedVideoListWebservice(int id) {
        // Clearing the adapter empties the list while the new request is in flight.
        if(recyclerView!=null){
            recyclerView.setAdapter(null);
        }
        progressRelated.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        apiService.getRelatedVideoList(id).enqueue(new Callback<VideoListResponse>() {
            @Override
            public void onResponse(Call<VideoListResponse>call, Response<VideoListResponse> response) {
                // The spinner hides whether or not the response body is usable.
                if (progressRelated!=null) {
                    progressRelated.setVisibility(View.GONE);
                }
                // A null body makes getSuccess throw. That and any other exception here is
                // swallowed, leaving the list empty.
                try {
                    VideoListResponse videoListResponse = response.body();
                    // A success value of 0 leaves the list empty.
                    if (recyclerView!=null && videoListResponse.getSuccess()!=0) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(VideoPlayerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        // Tapping a related item opens a new instance of this activity on top of
                        // this one, passing the same four extras that onCreate reads.
                        RelatedVideoListAdapter adapter = new RelatedVideoListAdapter(videoListResponse.getData(), new VideoListListener() {
                            @Override
                            public void onSelectVideo(int id,String path,String title,String thumb) {
                                Intent intent = new Intent(VideoPlayerActivity.this,VideoPlayerActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("path",path);
                                intent.putExtra("title",title);
                                intent.putExtra("thumb",thumb);
                                startActivity(intent);
                            }

                            // The related list offers no removal, so this is empty.
                            @Override
                            public void onRemoveVideo(File file) {
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<VideoListResponse>call, Throwable t) {
                if (progressRelated!=null) {
                    progressRelated.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * String.valueOf turns a null title into "null". Slashes become underscores so a title cannot
     * add folders, for example "Good/Day" gives "Good_Day.mp4".
     */
    private String videoFileName() {
        return String.valueOf(title).replace('/', '_') + ".mp4";
    }

    /**
     * If the file already exists, only the message is shown. Otherwise the task runs with key "",
     * whose follow-up shows the same message.
     */
    public void onDownload(View view) {
        // This local path shadows the video URL field. It names the saved copy under VINStatus on
        // external storage.
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            Toast.makeText(VideoPlayerActivity.this,"Video Downloaded", Toast.LENGTH_SHORT).show();
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("");
            downloadVideoTask.execute();
        }
    }

    /**
     * Shares the saved copy. If it is missing, the task downloads it with key "wp", so
     * onPostExecute then calls shareToWhatsApp.
     */
    public void onWhatsappShare(View view) {
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            shareToWhatsApp(file);
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("wp");
            downloadVideoTask.execute();
        }
    }

    private void shareToWhatsApp(File file) {
        Uri uri = Uri.fromFile(file);
        try
        {
            Intent ai = new Intent(Intent.ACTION_SEND);
            ai.setType("video/*");
            ai.setPackage("com.whatsapp");
            ai.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(ai);
        }
        catch (Exception e)
        {
            Toast.makeText(VideoPlayerActivity.this,"WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onWhatsappShare, with key "insta" leading to shareToInstagram.
     */
    public void onInstagram(View view) {
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            shareToInstagram(file);
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("insta");
            downloadVideoTask.execute();
        }
    }

    /**
     * Like shareToWhatsApp, but uses a wildcard MIME type and adds the read-grant flag.
     */
    private void shareToInstagram(File file) {
        Uri uri = Uri.fromFile(file);
        try
        {
            Intent ai = new Intent(Intent.ACTION_SEND);
            ai.setType("*/*");
            ai.setPackage("com.instagram.android");
            ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ai.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(ai);
        }
        catch (Exception e)
        {
            Toast.makeText(VideoPlayerActivity.this,"Instagram Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onWhatsappShare, with key "fb" leading to shareToFB.
     */
    public void onFB(View view) {
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            shareToFB(file);
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("fb");
            downloadVideoTask.execute();
        }
    }

    private void shareToFB(File file) {
        Uri uri = Uri.fromFile(file);
        try
        {
            Intent ai = new Intent(Intent.ACTION_SEND);
            ai.setType("*/*");
            ai.setPackage("com.facebook.orca");
            ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ai.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(ai);
        }
        catch (Exception e)
        {
            Toast.makeText(VideoPlayerActivity.this,"Facebook Messanger Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onWhatsappShare, with key "hike" leading to shareToHike.
     */
    public void onHike(View view) {
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            shareToHike(file);
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("hike");
            downloadVideoTask.execute();
        }
    }

    private void shareToHike(File file) {
        Uri uri = Uri.fromFile(file);
        try
        {
            Intent ai = new Intent(Intent.ACTION_SEND);
            ai.setType("*/*");
            ai.setPackage("com.bsb.hike");
            ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ai.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(ai);
        }
        catch (Exception e)
        {
            Toast.makeText(VideoPlayerActivity.this,"Hike Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as onWhatsappShare, with key "all" leading to shareToAll.
     */
    public void onShare(View view) {
        String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
        File file = new File(path);
        if(file.exists()){
            shareToAll(file);
        }else{
            DownloadVideoTask downloadVideoTask = new DownloadVideoTask("all");
            downloadVideoTask.execute();
        }
    }

    /**
     * No package is set, so any app that accepts the send can handle it. A failure shows a generic
     * message.
     */
    private void shareToAll(File file) {
        Uri uri = Uri.fromFile(file);
        try
        {
            Intent ai = new Intent(Intent.ACTION_SEND);
            ai.setType("*/*");
            ai.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ai.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(ai);
        }
        catch (Exception e)
        {
            Toast.makeText(VideoPlayerActivity.this,"Something Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts playback and hides the tapped view and the thumbnail. Nothing in this class shows
     * either of them again.
     */
    public void onPlayVideo(View view) {
        videoView.start();
        view.setVisibility(View.GONE);
        imgPlaceHolder.setVisibility(View.GONE);
    }

    /**
     * Copies the remote video to VINStatus/<title>.mp4 on a background thread, then runs the
     * action named by key on the UI thread. The keys are "wp", "fb", "hike", "insta", "all" and
     * "". Any other key does nothing afterwards, and a failed copy runs none.
     */
    private class DownloadVideoTask extends AsyncTask<Void,Integer, Void> {

        /**
         * Picks the follow-up in onPostExecute. It is compared with equals, so it must not be
         * null.
         */
        private String key = "";
        /**
         * Set on the background thread when the copy throws. The finally block and onPostExecute
         * both read it.
         */
        private boolean failed;

        public DownloadVideoTask(String key) {
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible for the whole copy, and onPostExecute hides it.
            downloadProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try
            {
                // Here path is still the activity's video URL field. The local path declared
                // further down holds the folder.
                URL url = new URL(path);
                URLConnection connection = url.openConnection();
                connection.connect();
                // This is -1 when the server sends no length, and the loop then publishes no
                // progress.
                int fileSize = connection.getContentLength();
                // openStream opens a second connection for the data. The first connection is used
                // only for its length.
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/";
                File file = new File(path);
                // mkdir creates only the VINStatus folder itself, not missing parents. Its result
                // is not checked, so a failure shows up when the FileOutputStream opens.
                if(!file.exists()) {
                    file.mkdir();
                }
                String filePath = path+videoFileName();
                // Overwrites any existing file with the same name.
                outputStream = new FileOutputStream(filePath);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1)
                {
                    total += count;
                    // Percentage of the reported length. For example, 512000 of 1024000 bytes
                    // gives 50. total is a long, so total*100 cannot overflow for files of any
                    // realistic size. An unknown length (-1) publishes no progress.
                    if(fileSize>0) {
                        publishProgress((int)((total*100)/fileSize));
                    }
                    outputStream.write(data, 0, count);
                }
                // The streams close here and again in finally. The second close has no further
                // effect on these streams.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            catch(Exception e)
            {
                // onPostExecute reports the failure instead of running the follow-up action.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                failed = true;
            }
            finally
            {
                try {
                    // Errors while closing are ignored, so they cannot change failed.
                    if(outputStream!=null) outputStream.close();
                    if(inputStream!=null) inputStream.close();
                } catch (Exception e) {
                }
                // The partial file is removed once its stream is closed.
                if(failed) {
                    new File(Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName()).delete();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the latest percentage, between 0 and 100, published by doInBackground.
            downloadProgress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            downloadProgress.setVisibility(View.GONE);
            // After a failed copy no follow-up runs, even for key "".
            if(failed){
                Toast.makeText(VideoPlayerActivity.this,"Download Failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each branch rebuilds the same path from videoFileName. The share then proceeds as if
            // the file had existed when the button was tapped.
            if(key.equals("wp")){
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
                File file = new File(path);
                shareToWhatsApp(file);
            }else if(key.equals("fb")){
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
                File file = new File(path);
                shareToFB(file);
            }else if(key.equals("hike")){
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
                File file = new File(path);
                shareToHike(file);
            }else if(key.equals("insta")){
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
                File file = new File(path);
                shareToInstagram(file);
            }else if(key.equals("all")){
                String path = Environment.getExternalStorageDirectory() + "/VINStatus/"+videoFileName();
                File file = new File(path);
                shareToAll(file);
            }else if(key.equals("")){
                Toast.makeText(VideoPlayerActivity.this,"Video Downloaded", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These lifecycle overrides only call super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These rewarded-ad callbacks are required by the interface and do nothing.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
