/*
 * Wires a region-specific remote-control button panel to the TV. When the view is attached, it
 * looks up button view IDs by the names in a region string array and registers itself as their
 * click listener. Each click maps the button's ID to a key index, gets the key from RegionConfig
 * and sends it through the shared TvController.
 */
package com.zennolor.pavc.viera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.InflatedLayoutView;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;

public final class RemoteButtonPanel extends InflatedLayoutView implements  View.OnClickListener
{
	/**
	 * Holds the constructor's context cast to Activity; a non-Activity context throws
	 * ClassCastException there. Used only for its package name when resolving IDs.
	 */
	private Activity activity;


	public RemoteButtonPanel( Context context )
	{
		super( context, RegionConfig.getInstance().getLayoutId( 3 ) );  

		this.activity = (Activity)context;
	}


	@Override
	protected final void onAttachedToWindow()
	{
		// Every name in this array must match an ImageButton in the inflated layout, or the lookup
		// and listener call below throw.
		String[] buttonIds = getResources().getStringArray( RegionConfig.getInstance().getArrayResId( 0 ) );
        Resources r = getResources();

        // ボタンIDの個数分ループ
		for( int i = 0; i < buttonIds.length; i++ )
		{
            // 値からResource IDを取得する
			int resId = r.getIdentifier( buttonIds[i], "id", activity.getPackageName() );

            // リソースIDからImageButtonを取得し、OnClickListenerを設定する
			((ImageButton) findViewById( resId ) ).setOnClickListener( this );
		}

		super.onAttachedToWindow();
	}


	@Override
	public final void onClick( View button )
	{
		// Key indices do not follow button order: btn_mute sends index 5 and btn_input sends index
		// 4. Views with unlisted IDs are ignored.
		switch( button.getId() )
		{
			case R.id.btn_channel_up:
				TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 0 ) );
				break;

			case R.id.btn_channel_down:
				TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 1 ) );
				break;

			case R.id.btn_volume_up:
				TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 2 ) );
				break;

			case R.id.btn_volume_down:
				TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 3 ) );
				break;

			case R.id.btn_mute:
		        TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 5 ) );
				break;

			case R.id.btn_input:
		        TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 4 ) );
				break;

			case R.id.btn_network:
		        TvController.getInstance().sendRemoteKey( RegionConfig.getInstance().getVolumeKey( 6 ) );
				break;

			default:
				break;
		}
	}
}
