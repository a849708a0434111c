/*
 * Shows which of the device's contacts are users. After READ_CONTACTS is granted, at start or in
 * the permission callback, it reads every phone number, posts them with the device and user ids to
 * the checkContacts endpoint and fills the list from the reply. A search box passes each text
 * change to the adapter's filter, and an empty view is shown while the list has no rows.
 */
package com.jalvefen.Snapit;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvefen.Adapters.AddressBook_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.AddressBook_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the device contacts that are users, with add and remove through AddressBook_Adapter.
 */
public class AddressBook extends AppCompatActivity {
    private static final String TAG = "AddressBook";
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private String checkContacts = CommonUrls.commonUrl + "checkContacts";
    private SessionManager sessionManager;
    private ArrayList<AddressBook_Pojo> addressBook_arrayList;
    private AddressBook_Adapter addressBook_adapter;
    private ProgressBar address_book_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book);
        sessionManager = new SessionManager(AddressBook.this);
        address_book_progressbar = (ProgressBar) findViewById(R.id.address_book_progressbar);
        ListView address_book_listview = (ListView) findViewById(R.id.address_book_listview);
        // The empty text view shows while the list has no rows, including before the reply
        // arrives.
        address_book_listview.setEmptyView(findViewById(R.id.address_book_empty_textview));
        addressBook_arrayList = new ArrayList<AddressBook_Pojo>();
        addressBook_adapter = new AddressBook_Adapter(addressBook_arrayList, AddressBook.this);
        address_book_listview.setAdapter(addressBook_adapter);

        EditText address_book_search = (EditText) findViewById(R.id.address_book_search);
        address_book_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text to the adapter's filter.
                addressBook_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without the permission, loading waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            checkContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            // A cancelled request gives an empty grantResults, which is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkContacts();
            } else {
                Toast.makeText(AddressBook.this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Phone numbers of the device contacts, without spaces, dashes or brackets.
     */
    private JSONArray readContacts() {
        JSONArray numbers = new JSONArray();
        // The cursor is null when the contacts provider cannot be queried, and an empty array is
        // then sent.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    // Keeps only digits and plus signs, e.g. "+1 (23) 45-6" becomes "+123456";
                    // numbers repeated across contacts are sent again.
                    numbers.put(number.replaceAll("[^+0-9]", ""));
                }
            }
            cursor.close();
        }
        return numbers;
    }

    private void checkContacts() {
        address_book_progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        // If building the body throws, the partly filled object is still sent.
        try {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            jsonObject.put("Contacts", readContacts());
            Log.i(TAG, "checkContacts Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, checkContacts, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "checkContacts Response: " + response);
                address_book_progressbar.setVisibility(View.GONE);
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // errorFlag "0" means success; any other value shows the server's Message.
                    if (errorFlag.equals("0")) {
                        JSONArray data = response.getJSONArray("data");
                        // Cleared before refilling, so a repeated check does not duplicate rows.
                        addressBook_arrayList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject user = data.getJSONObject(i);
                            AddressBook_Pojo pojo = new AddressBook_Pojo();
                            pojo.setUserName(user.getString("UserName"));
                            pojo.setUserId(user.getString("UserId"));
                            pojo.setIsFriend(user.getString("isFriend"));
                            addressBook_arrayList.add(pojo);
                        }
                        addressBook_adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(AddressBook.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                address_book_progressbar.setVisibility(View.GONE);
                Utility.customPopup(AddressBook.this, getResources().getString(R.string.Network_error));
            }
        });

        // 15-second timeout with zero retries, so the POST is not sent twice.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(AddressBook.this).addToRequestQueue(mJsonObjectRequest);
    }
}
