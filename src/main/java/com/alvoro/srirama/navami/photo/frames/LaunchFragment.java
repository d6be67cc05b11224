/*
 * Runs the start screen: an ad banner, a rate button, and a button that leads through storage
 * permission to the image gallery. When online it also shows a grid of apps fetched from a server.
 * A picked image's file path is looked up, decoded into the static selectedBitmap and passed by
 * path to SriRamaNavamiPhotoFrameSelection. Request codes tie the flow together: 100 for the
 * permission request, 101 for the settings screen and pickImageRequestCode (1) for the gallery.
 * permissionPrefs remembers whether storage permission was asked for before, and that flag selects
 * the settings branch.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvoro.srirama.navami.photo.frames.newapps.AppItem;
import com.alvoro.srirama.navami.photo.frames.newapps.AppsAdapter;
import com.alvoro.srirama.navami.photo.frames.newapps.AppsService;
import com.alvoro.srirama.navami.photo.frames.newapps.ExpandableHeightGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LaunchFragment extends Fragment {
    /**
     * Set from a string resource each time loadApps runs; being public and static, it outlives any
     * one fragment.
     */
    public static String serverUrl;
    private SharedPreferences permissionPrefs;
    private AdRequest adRequest;
    private View rootView;
    private static int pickImageRequestCode = 1;
    private List<AppItem> apps;
    private ExpandableHeightGridView appsGrid;
    /**
     * True only when an active network exists and reports connected. It goes through
     * getActivity(), so the fragment must be attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private LinearLayout framesButton;
    private LinearLayout rateButton;

    /**
     * The last picked image, decoded from its file path; it is null if the file could not be
     * decoded. Being static, it is kept across fragment instances.
     */
    public static Bitmap selectedBitmap;

    private boolean awaitingSettingsResult = false;

    public LaunchFragment() {
        // Starts empty so that apps is non-null before the server list arrives.
        apps = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.launch, container, false);
        AdView adView = rootView.findViewById(R.id.adView);
        // adRequest is built in onCreate, which the fragment lifecycle runs before onCreateView.
        // The ad is requested even when offline, and the banner is then hidden.
        adView.loadAd(adRequest);

        if(!isNetworkAvailable()){
            adView.setVisibility(View.GONE);
        }


        rateButton = rootView.findViewById(R.id.rate);
        framesButton = rootView.findViewById(R.id.frames);
        CardView more = rootView.findViewById(R.id.more);
        // The more card is shown and the app list fetched only when a network is available at
        // creation; otherwise the card keeps its layout visibility.
        if(isNetworkAvailable()){
            more.setVisibility(View.VISIBLE);
                loadApps();

        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's details page through a market: URI. If no app handles that
                // scheme, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvoro.srirama.navami.photo.frames"));
                startActivity(intent);
            }
        });

        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestStoragePermission();
            }
        });

        return rootView;
    }

    /**
     * Has four outcomes. If permission is already granted, the gallery opens. If a rationale
     * should be shown, a dialog asks again. If it was requested before with no rationale, the
     * stored flag detects this and the app's settings open. Otherwise the system request is made.
     * Trace: the first tap requests and sets the flag; after a plain denial the rationale dialog
     * appears; after a denial with 'don't ask again' the rationale is false and the flag true, so
     * settings opens.
     */
    public void requestStoragePermission(){

        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){

            // This will return true if user denied the permission before.
            // So user should explain why app needs this permission.

            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("Need Storage Permission");
                alertBuilder.setMessage("This app needs storage permission.");
                alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Request permission from the user
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertBuilder.show();

            }else if(permissionPrefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE,false)){
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        awaitingSettingsResult = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        // Code 101 makes onActivityResult check the permission again when the user
                        // returns.
                        startActivityForResult(intent,101);
                        Toast.makeText(getActivity(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }else {
                // just request the permission
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }

            // Recorded after every ungranted branch, including when a dialog is cancelled, so any
            // later ungranted call without a rationale takes the settings path. commit writes
            // synchronously.
            SharedPreferences.Editor editor = permissionPrefs.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.commit();


        }else {
            //You already have the permission, just go ahead.
            pickImage();
        }

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // On return from settings, the gallery opens only if permission was granted there;
        // otherwise nothing happens.
        if(reqCode == 101){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                pickImage();
            }
        }

        try {
            // Codes 101 and 1 differ, so at most one of these blocks acts on a given result.
            if (reqCode == pickImageRequestCode) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    // Asks the media provider for the file path column of the chosen content URI.
                    // That path is what the next activity receives and what decodeFile reads.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String photo;
                    // A null cursor or a failing read throws out of this block, and the outer
                    // catch turns it into a toast with the exception text.
                    try {
                        // Move to first row
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        photo = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                    Intent photoIntent = new Intent(getActivity(), SriRamaNavamiPhotoFrameSelection.class);
                    photoIntent.putExtra("photo", photo);
                    // Decoded at full size before the activity starts, so selectedBitmap is
                    // already set when it launches.
                    selectedBitmap = BitmapFactory.decodeFile(photo);
                    startActivity(photoIntent);
                }
            }
        }catch (Exception e){
            Toast.makeText(getActivity(),"Something went embrassing"+e,Toast.LENGTH_LONG).show();
        }


    }

    private void pickImage(){
        // Picks from the external images collection; the result returns to onActivityResult with
        // pickImageRequestCode.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickImageRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 100 is handled, which is the code every permission request here uses.
        if (requestCode == 100) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                pickImage();
            } else {

                // Show alert and deny any functions.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle("Need Storage Permission");
                    alertBuilder.setMessage("This app needs storage permission");
                    alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Request permission from the user
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    100);
                        }
                    });
                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    alertBuilder.show();

                } else {
                    Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment so each onCreateView reuses it. The permissionStatus preferences
        // file holds the asked-before flag that requestStoragePermission reads.
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        permissionPrefs = getActivity().getSharedPreferences("permissionStatus",
                Context.MODE_PRIVATE);


    }

    private void loadApps(){
        // The base URL comes from resources and is stored in serverUrl before the Retrofit client
        // is built.
        serverUrl = getString(R.string.weburl);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(serverUrl).addConverterFactory(GsonConverterFactory.create()).build();
        AppsService service = retrofit.create(AppsService.class);
        Call<List<AppItem>> call = service.getApps();
        call.enqueue(new Callback<List<AppItem>>() {
            @Override
            public void onResponse(Call<List<AppItem>> call, Response<List<AppItem>> response) {
                // body() is null for a non-success response, and the grid then stays empty.
                // Retrofit on Android delivers these callbacks on the main thread, so views can be
                // touched here. A fragment that has left its activity has no context for them.
                if (!isAdded()) return;
                // The response list replaces apps, so the click handler below indexes the same
                // list the adapter shows.
                apps = response.body();
                if(apps != null){
                    appsGrid = rootView.findViewById(R.id.spotsView);
                    appsGrid.setExpanded(true);
                    AppsAdapter adapter = new AppsAdapter(getActivity(), apps, 1);
                    appsGrid.setAdapter(adapter);
                    appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens the item's URL with ACTION_VIEW and lets the system pick a
                            // handler.
                            Uri uri = Uri.parse(apps.get(position).getUrl());
                            Intent appInfo = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(appInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<AppItem>> call, Throwable t) {
                if (!isAdded()) return;

                // Failures include having no connection and a body that Gson cannot convert; the
                // user sees only a generic toast.
                Toast.makeText(getActivity(),"Error",Toast.LENGTH_LONG).show();
            }
        });
    }
}
