package com.belsalix.app.shengji;

import com.belsalix.gameclientlib3.AppBaseActivity;

/**
 * The game's start activity: the engine and the client helpers come up in AppBaseActivity.
 */
public class AppActivity extends AppBaseActivity {
}
