/*
 * Builds popup menus over an activity for choosing or editing images. Each show method inflates
 * the same list layout and binds each map's "text" value to a row. Row positions map to actions:
 * picking from the gallery, taking a photo, moving an entry of a URL list to the front, or
 * removing one. The variants differ in which rows exist, which row gets the highlight colour, and
 * whether a group screen is notified. Each show method stores its photo path in tempPhotoPath for
 * openCamera and replaces the popup that the click handlers dismiss.
 */
package com.calrafen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.disconver.activity.GroupNameActivity;
import com.calrafen.home.adapter.TopicImageAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ResourceType")
public class PopuViewUtil {
    /**
     * The activity the popups are inflated into and shown over; it also receives the results of
     * the activities started here.
     */
    Activity context;

    /**
     * The window most recently shown. Every show method overwrites it, and the handlers dismiss
     * whatever it holds when they run.
     */
    PopupWindow popup;

    /**
     * Request code under which the camera result returns to the activity; the gallery pick uses
     * request code 1.
     */
    private static final int REQUEST_PHOTO = 1005;

    private String tempPhotoPath;//拍照图片的保存路径

    public PopuViewUtil(Activity context) {
        super();
        this.context = context;
    }

    /**
     * Rows: 0 picks from the gallery, 1 takes a photo, 2 removes listUrl[clickId]. clickId is an
     * index into listUrl, and adapterLogo is refreshed after a removal.
     */
    public void showUrlBottom(List<Map<String, Object>> list, final List<String> listUrl, final int clickId, final TopicImageAdapter adapterLogo, final String tempPhotoPath2) {
        tempPhotoPath = tempPhotoPath2;
        View popu = context.getLayoutInflater().inflate(R.layout.popu_list_view, null);

        ListView listView = (ListView) popu.findViewById(R.id.popu_list_listview);
        // The list's order gives the row positions that the click handler switches on.
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.listview_item_string, new String[]{"text"}, new int[]{R.id.listview_item_String}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated once; on every call, recycled or not, its colour is set and
                // super.getView binds the map's "text" value into it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_string, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.listview_item_String);
                // Row 2, the removal row, is drawn in the literal 0xffff0000 instead of the body
                // colour.
                if (position == 2) {
                    tv.setTextColor(0xffff0000);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.zhengwen));
                }
                convertView = super.getView(position, convertView, parent);
                return convertView;
            }
        };

        // The final true makes the window focusable, so it receives key events such as back.
        popup = new PopupWindow(popu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                switch (position) {
                    case 0:
                        Intent intent;
                        // Below API 19, a GET_CONTENT request filtered to images is used. From 19
                        // on, the picker lists external images from MediaStore. Either result
                        // returns with request code 1.
                        if (Build.VERSION.SDK_INT < 19) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        context.startActivityForResult(intent, 1);
                        break;
                    case 1:
                        openCamera();
                        break;
                    case 2:
                        if (clickId != 0) {
                            // clickId is an int, so List.remove(int) removes by index, not by
                            // value; index 0 is never removed here.
                            listUrl.remove(clickId);
                            adapterLogo.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                // Every row click closes the menu, including rows with no action.
                popup.dismiss();
            }
        });

        // Tapping popu_view also closes the menu.
        View pop = popu.findViewById(R.id.popu_view);
        pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);

        popup.setAnimationStyle(R.style.AnimationFade);
        // On older platform versions, PopupWindow only reacts to outside touches and the back key
        // when a background is set, so an empty BitmapDrawable is supplied.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // The anchor view supplies the window token; TOP|LEFT at 0,0 puts the full-width popup at
        // the window's top-left. The activity's layout must contain back_btn.
        popup.showAtLocation((View) context.findViewById(R.id.back_btn), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Variant with only the gallery and camera rows, all in the body colour; it edits no list.
     */
    public void showNoUrlBottom(List<Map<String, Object>> list, String tempPhotoPath) {
        View popu = context.getLayoutInflater().inflate(R.layout.popu_list_view, null);
        this.tempPhotoPath = tempPhotoPath;

        ListView listView = (ListView) popu.findViewById(R.id.popu_list_listview);
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.listview_item_string, new String[]{"text"}, new int[]{R.id.listview_item_String}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_string, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.listview_item_String);
                tv.setTextColor(context.getResources().getColor(R.color.zhengwen));
                convertView = super.getView(position, convertView, parent);
                return convertView;
            }
        };

        popup = new PopupWindow(popu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                switch (position) {
                    case 0:
                        Intent intent;
                        if (Build.VERSION.SDK_INT < 19) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        context.startActivityForResult(intent, 1);
                        break;
                    case 1:
                        openCamera();
                        break;
                    default:
                        break;
                }
                popup.dismiss();
            }
        });

        View pop = popu.findViewById(R.id.popu_view);
        pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);

        popup.setAnimationStyle(R.style.AnimationFade);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation((View) context.findViewById(R.id.back_btn), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    // 任务组图片处理
    public void showGroupUrlBottom(List<Map<String, Object>> list, final List<String> listUrl, final int clickId, final BaseAdapter adapterLogo, String tempPhotoPath2) {
        // Group-image menu: row 0 moves listUrl[clickId] to the front, 1 opens the gallery, 2 the
        // camera, and 3 removes the entry in the highlight colour. After an edit, a
        // GroupNameActivity host is asked to send().
        tempPhotoPath = tempPhotoPath2;
        View popu = context.getLayoutInflater().inflate(R.layout.popu_list_view, null);

        ListView listView = (ListView) popu.findViewById(R.id.popu_list_listview);
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.listview_item_string, new String[]{"text"}, new int[]{R.id.listview_item_String}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_string, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.listview_item_String);
                if (position == 3) {
                    tv.setTextColor(0xffff0000);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.zhengwen));
                }
                convertView = super.getView(position, convertView, parent);
                return convertView;
            }
        };

        popup = new PopupWindow(popu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                switch (position) {
                    case 0:
                        // Inserting at 0 shifts the chosen entry to clickId + 1, which is then
                        // removed. Example: [a, b, c] with clickId 2 becomes [c, a, b, c], then
                        // [c, a, b]. With clickId 0 the list ends as it began.
                        listUrl.add(0, listUrl.get(clickId));
                        listUrl.remove(clickId + 1);
                        adapterLogo.notifyDataSetChanged();
                        // The default toString of an activity is its class name plus a hash, so
                        // this matches only a host whose class name contains GroupNameActivity,
                        // and only then is it cast.
                        if (context.toString().contains("GroupNameActivity")) {
                            ((GroupNameActivity) context).send();
                        }
                        break;
                    case 1:
                        Intent intent;
                        if (Build.VERSION.SDK_INT < 19) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        context.startActivityForResult(intent, 1);
                        break;
                    case 2:
                        openCamera();
                        break;
                    case 3:
                        if (clickId != 0) {
                            // With four or more entries and a non-empty last entry, an empty entry
                            // is appended before the removal. Example: [a, b, c, d] with clickId 1
                            // becomes [a, b, c, d, ""], then [a, c, d, ""]; [a, b, c] just becomes
                            // [a, c].
                            if (listUrl.size() >= 4) {
                                if (!"".equals(listUrl.get(listUrl.size() - 1))) {
                                    listUrl.add("");
                                }
                            }
                            listUrl.remove(clickId);
                            adapterLogo.notifyDataSetChanged();
                            if (context.toString().contains("GroupNameActivity")) {
                                ((GroupNameActivity) context).send();
                            }
                        }
                        break;
                    default:
                        break;
                }
                popup.dismiss();
            }
        });

        View pop = popu.findViewById(R.id.popu_view);
        pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);

        popup.setAnimationStyle(R.style.AnimationFade);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation((View) context.findViewById(R.id.back_btn), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    // 创建任务组图片处理
    public void showCreateGroupUrlBottom(List<Map<String, Object>> list, final List<String> listUrl, final int clickId, final BaseAdapter adapterLogo, String tempPhotoPath2) {
        // Same four rows, highlight and list edits as the group-image menu, but no host activity
        // is notified.
        tempPhotoPath = tempPhotoPath2;
        View popu = context.getLayoutInflater().inflate(R.layout.popu_list_view, null);

        ListView listView = (ListView) popu.findViewById(R.id.popu_list_listview);
        SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.listview_item_string, new String[]{"text"}, new int[]{R.id.listview_item_String}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_string, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.listview_item_String);
                if (position == 3) {
                    tv.setTextColor(0xffff0000);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.zhengwen));
                }
                convertView = super.getView(position, convertView, parent);
                return convertView;
            }
        };

        popup = new PopupWindow(popu, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                switch (position) {
                    case 0:
                        listUrl.add(0, listUrl.get(clickId));
                        listUrl.remove(clickId + 1);
                        adapterLogo.notifyDataSetChanged();
                        break;
                    case 1:
                        Intent intent;
                        if (Build.VERSION.SDK_INT < 19) {
                            intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                        } else {
                            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        }
                        context.startActivityForResult(intent, 1);
                        break;
                    case 2:
                        openCamera();
                        break;
                    case 3:
                        if (clickId != 0) {
                            if (listUrl.size() >= 4) {
                                if (!"".equals(listUrl.get(listUrl.size() - 1))) {
                                    listUrl.add("");
                                }
                            }
                            listUrl.remove(clickId);
                            adapterLogo.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
                popup.dismiss();
            }
        });

        View pop = popu.findViewById(R.id.popu_view);
        pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
            }
        });
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);

        popup.setAnimationStyle(R.style.AnimationFade);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation((View) context.findViewById(R.id.back_btn), Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Starts the camera with EXTRA_OUTPUT set to a file URI for tempPhotoPath, so the full image
     * is written there and the result returns under REQUEST_PHOTO. A show method must set a
     * non-null path first, since new File(null) throws NullPointerException.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = Uri.fromFile(new File(tempPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        context.startActivityForResult(intent, REQUEST_PHOTO);
    }
}
