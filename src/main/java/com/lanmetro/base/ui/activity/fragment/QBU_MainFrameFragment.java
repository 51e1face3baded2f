package com.lanmetro.base.ui.activity.fragment;

/**
 * The main frame of an activity's content layout; the activity fills it once every fragment it
 * waits for is created.
 */
public class QBU_MainFrameFragment extends QBU_ParentFragment
{
}
