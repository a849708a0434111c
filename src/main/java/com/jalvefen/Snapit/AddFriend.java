/*
 * Presents the add-friend menu as a swipe-back screen whose rows each open another screen:
 * username search, the address book or nearby users. Tapping the transparent area, swiping back or
 * pressing back closes it. The address-book row first checks the verification state stored in the
 * session and sends unverified users to number verification instead.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Utils.SessionManager;

public class AddFriend extends SwipeBackActivity {
    RelativeLayout rltv_transparent_add,rltv_addfriend_Top,rltv_addfriend_Below,rltv_addnearBy_Below;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);
        // The screen is dragged back from the left edge to dismiss it, like the back key.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sessionManager = new SessionManager(this);
        // The transparent area around the menu works as a tap-outside-to-close target.
        rltv_transparent_add = (RelativeLayout) findViewById(R.id.rltv_transparent_add);
        rltv_transparent_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rltv_addfriend_Top = (RelativeLayout) findViewById(R.id.rltv_addfriend_Top);
        rltv_addfriend_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add_snapit_users = new Intent(AddFriend.this,Add_Snapit_Users.class);
                // setFlags replaces any earlier flags and addFlags then adds NEW_TASK, so the
                // intent carries both CLEAR_TOP and NEW_TASK; the other rows build their intents
                // the same way.
                add_snapit_users.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                add_snapit_users.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(add_snapit_users);
            }
        });
        rltv_addfriend_Below = (RelativeLayout) findViewById(R.id.rltv_addfriend_Below);
        rltv_addfriend_Below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session keeps verification as text, and only the exact string "True" counts,
                // so "true" or any other value routes to Verification_Number.
                if (sessionManager.isNumber_Verified().equals("True")) {
                    Intent addressbook = new Intent(AddFriend.this, AddressBook.class);
                    addressbook.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    addressbook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(addressbook);
                }else {
                    Intent verification_number = new Intent(AddFriend.this, Verification_Number.class);
                    verification_number.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    verification_number.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(verification_number);
                }
            }
        });
        rltv_addnearBy_Below = (RelativeLayout) findViewById(R.id.rltv_addnearBy_Below);
        rltv_addnearBy_Below.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add_nearby_intent = new Intent(AddFriend.this,AddNearBy.class);
                add_nearby_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                add_nearby_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(add_nearby_intent);
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
