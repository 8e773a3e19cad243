package com.raltalia.landlord.utils;

/**
 * Base of the app's own screens. It is the common library's BaseActivity (a FragmentActivity that
 * keeps the foreground state current in onStart/onStop and puts the screen on the activity stack);
 * the subclasses set their own title bars and call LandlordApplication.pushStack/popStack and
 * MobclickAgent themselves.
 */
public class BaseActivity extends com.raltalia.common.activitys.BaseActivity {
}
