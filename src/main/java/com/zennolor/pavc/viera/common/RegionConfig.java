/*
 * Holds the per-destination tables of a remote-control app and answers lookups against the one
 * destination chosen at run time. A single eagerly built instance keeps the destination as an
 * upper-case code such as JP-1, US-2 or PAL-17, which setRegion picks from a list and which starts
 * as NONE. Most instance getters compare that code in an if-else chain, index the matching table
 * of command names or of layout, drawable or array resource IDs, and keep a fixed fallback when no
 * branch matches. Many destinations share one table, either because several branches read the same
 * field or because fields are aliases of one array. The static members do not depend on the
 * destination, and tabletMode only switches getLayoutId between phone and tablet layouts.
 */
package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.view.NumberPadView;
import com.zennolor.pavc.viera.view.RemoteButtonPanel;
import com.zennolor.pavc.viera.view.RemoteButtonsView;
import com.zennolor.pavc.viera.view.ShortcutButtonsView;
import com.zennolor.pavc.viera.view.TenKeyPanel;
import com.zennolor.pavc.viera.view.TransportPanel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Final class with a private constructor and one static instance reached through getInstance, so
 * all region state lives on that object and a setRegion call changes the answer of every later
 * lookup made through getInstance.
 */
public final class RegionConfig {
    private static String TAG = "DestinationManager";
    public static String DESTINATION_KEY = "DESTINATION";

    /**
     * Twelve option-key command names for JP-1, read by getOptionKey. Every optionKeys table in
     * this class has twelve entries, so indexes 0 to 11 are valid whichever region is set, and an
     * index outside that range throws ArrayIndexOutOfBoundsException in the first lookup of
     * getOptionKey.
     */
    private static final String[] optionKeysJp1 = {"NRC_3D-ONOFF", "NRC_CC-ONOFF", "NRC_SAP-ONOFF","NRC_MENU-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_RECLIST-ONOFF", "NRC_EPG-ONOFF",
        "NRC_DRIVE-ONOFF", "NRC_HOLD-ONOFF", "NRC_DATA-ONOFF", "NRC_INFO-ONOFF"};
    
    /**
     * JP-2's option keys differ from optionKeysJp1 in only two slots: slot 0 holds NRC_BD-ONOFF
     * instead of NRC_3D-ONOFF, and slot 8 holds NRC_FAVORITE-ONOFF instead of NRC_DRIVE-ONOFF.
     */
    private static final String[] optionKeysJp2 = {"NRC_BD-ONOFF", "NRC_CC-ONOFF", "NRC_SAP-ONOFF","NRC_MENU-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_RECLIST-ONOFF", "NRC_EPG-ONOFF",
        "NRC_FAVORITE-ONOFF", "NRC_HOLD-ONOFF", "NRC_DATA-ONOFF", "NRC_INFO-ONOFF"};
    
    /**
     * Read by getOptionKey for JP-3, JP-4 and JP-5. Its order differs from the other JP tables, so
     * the same index names another command: index 1 is NRC_DATA-ONOFF here but NRC_CC-ONOFF in
     * optionKeysJp1, and index 3 is NRC_DIGA_CTL-ONOFF here but NRC_MENU-ONOFF there.
     */
    private static final String[] optionKeysJp3 = {"NRC_3D-ONOFF", "NRC_DATA-ONOFF", "NRC_RECLIST-ONOFF", "NRC_DIGA_CTL-ONOFF",
        "NRC_HOLD-ONOFF", "NRC_MENU-ONOFF", "NRC_ECO-ONOFF", "NRC_INFO-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_EPG-ONOFF", "NRC_VOD-ONOFF", "NRC_INFO-ONOFF"};
    
    /**
     * Three public tables of ten entries each, one per tab: its mode, and the getLocationName
     * indexes of its label and title. They are mutable arrays, so a write through any
     * reference is seen by every reader.
     */
    public static int[] tabModes = {
        1,
        2,
        3,
        8,
        4,
        7,
        0,
        6,
        5,
        9
    };
    
    /**
     * Read position by position with tabModes and tabTitleIndexes. Position 2, for example, has
     * mode 3 and label index 3, which getLocationName resolves to item 3 of the location string
     * array, while its title index 100 resolves to MenuNames.menuNames[0].
     */
    public static int[] tabLabelIndexes = {
        2,
        1,
        3,
        5,
        52,
        4,
        0,
        7,
        6,
        53
    };
    
    /**
     * Title values of 100 and above are not rows of the location array: getLocationName subtracts
     * 100 and reads MenuNames.menuNames, so 100, 101 and 102 select its entries 0, 1 and 2.
     * Position 4 uses 52 for both its label and its title.
     */
    public static int[] tabTitleIndexes = {
        12,
        11,
        100,
        14,
        52,
        13,
        10,
        101,
        15,
        102,
    };
    
    /**
     * Built while the class initialises, before the static fields declared after it are assigned.
     * The constructor and the instance field initialisers therefore must not read muteKeys,
     * dmsChannelKeys or any of the static key tables below, because those still hold null when
     * this object is created; today the instance initialisers only use resource ID constants and
     * other instance fields.
     */
    private static RegionConfig INSTANCE = new RegionConfig();
    
    /**
     * Two mute command names, read only through the static getMuteKey; the region has no influence
     * on them, and any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private static String[] muteKeys={"NRC_TV_MUTE_OFF-ONOFF", "NRC_TV_MUTE_ON-ONOFF"};
    /**
     * Two DMS channel command names read only through getDmsChannelKey, with the same 0-or-1 index
     * range and no region dependence.
     */
    private static final String[] dmsChannelKeys={"NRC_DMS_CH_UP-ONOFF", "NRC_DMS_CH_DOWN-ONOFF"};
    
    /**
     * Icon resource IDs for JP-1, indexed by getIconResId. Every drawables table holds 17 entries:
     * slot 0 is 0, slots 1 to 4 are the channel, input, network and mute images, and slots 5 to 16
     * are the twelve image_vol resources in order, so on JP-1 getIconResId(5) returns
     * R.drawable.image_vol_01 and getIconResId(16) returns R.drawable.image_vol_12.
     */
    private int[] drawablesJp1 = new int[] {0, 
        R.drawable.image_channel, 
        R.drawable.image_input,
        R.drawable.image_network,
        R.drawable.image_mute,
        R.drawable.image_vol_01,
        R.drawable.image_vol_02, 
        R.drawable.image_vol_03, 
        R.drawable.image_vol_04, 
        R.drawable.image_vol_05, 
        R.drawable.image_vol_06, 
        R.drawable.image_vol_07, 
        R.drawable.image_vol_08, 
        R.drawable.image_vol_09,
        R.drawable.image_vol_10, 
        R.drawable.image_vol_11, 
        R.drawable.image_vol_12};
    /**
     * Same entries as drawablesJp1 but held in a separate array. getIconResId serves it to JP-2,
     * JP-3, JP-4 and JP-5, so JP-1 is the only region that reads drawablesJp1, and editing one of
     * the two tables changes only its own regions.
     */
    private int[] drawablesJp2 = new int[] {0,
        R.drawable.image_channel, 
        R.drawable.image_input,
        R.drawable.image_network,
        R.drawable.image_mute,
        R.drawable.image_vol_01,
        R.drawable.image_vol_02, 
        R.drawable.image_vol_03, 
        R.drawable.image_vol_04, 
        R.drawable.image_vol_05, 
        R.drawable.image_vol_06, 
        R.drawable.image_vol_07, 
        R.drawable.image_vol_08, 
        R.drawable.image_vol_09,
        R.drawable.image_vol_10, 
        R.drawable.image_vol_11, 
        R.drawable.image_vol_12};
    /**
     * US icon set, read for US-1, US-3, US-4 and US-5. It is also the starting value of
     * getIconResId's result, which is what US-2 and an unset region (NONE) end up with, since
     * neither has a branch of its own. Slot 3 repeats image_us_input where the JP tables have a
     * network image.
     */
    private int[] drawablesUs1 = new int[] {0,
        R.drawable.image_us_channel, 
        R.drawable.image_us_input,
        R.drawable.image_us_input, 	// Network
        R.drawable.image_mute,
        R.drawable.image_us_vol_01,
        R.drawable.image_us_vol_02, 
        R.drawable.image_us_vol_03, 
        R.drawable.image_us_vol_04, 
        R.drawable.image_us_vol_05, 
        R.drawable.image_us_vol_06, 
        R.drawable.image_us_vol_07, 
        R.drawable.image_us_vol_08, 
        R.drawable.image_us_vol_09,
        R.drawable.image_us_vol_10, 
        R.drawable.image_us_vol_11, 
        R.drawable.image_us_vol_12};
    /**
     * Shared PAL icon set. Six of the drawablesPal fields below are aliases of this single array,
     * so through them it serves PAL-1, 3, 4, 6, 8, 9, 11, 13, 14, 16 and 18. Its volume slots 5 to
     * 16 hold the image_us_vol resources, as drawablesUs1 does.
     */
    private int[] drawablesPalCommon = new int[] {0,
        R.drawable.image_us_channel, 
        R.drawable.image_pal_av,
        R.drawable.image_pal_tv,
        R.drawable.image_mute,
        R.drawable.image_us_vol_01,
        R.drawable.image_us_vol_02, 
        R.drawable.image_us_vol_03, 
        R.drawable.image_us_vol_04, 
        R.drawable.image_us_vol_05, 
        R.drawable.image_us_vol_06, 
        R.drawable.image_us_vol_07, 
        R.drawable.image_us_vol_08, 
        R.drawable.image_us_vol_09,
        R.drawable.image_us_vol_10, 
        R.drawable.image_us_vol_11, 
        R.drawable.image_us_vol_12};
    /**
     * This is an alias, not a copy. drawablesPal1, Pal3, Pal4, Pal6, Pal8 and Pal9 all refer to
     * the single drawablesPalCommon array, so writing an entry through any of them changes every
     * region that uses it. An alias must stay below the array it names, because field initializers
     * run from top to bottom.
     */
    private int[] drawablesPal1 = drawablesPalCommon;
    /**
     * Own icon array for PAL-2. drawablesPal7 aliases it, so PAL-7, PAL-12 and PAL-17 show the
     * same images. Unlike the shared PAL set, its volume slots use the image_vol resources of the
     * JP tables rather than image_us_vol.
     */
    private int[] drawablesPal2 = new int[] {0,
            R.drawable.image_pal2_channel,
            R.drawable.image_pal2_av,
            R.drawable.image_pal2_tv,
            R.drawable.image_mute,
            R.drawable.image_vol_01,
            R.drawable.image_vol_02,
            R.drawable.image_vol_03,
            R.drawable.image_vol_04,
            R.drawable.image_vol_05,
            R.drawable.image_vol_06,
            R.drawable.image_vol_07,
            R.drawable.image_vol_08,
            R.drawable.image_vol_09,
            R.drawable.image_vol_10,
            R.drawable.image_vol_11,
            R.drawable.image_vol_12};
    private int[] drawablesPal3 = drawablesPalCommon;
    private int[] drawablesPal4 = drawablesPalCommon;
    /**
     * Own icon array for PAL-5, also reached through the drawablesDefault alias; like
     * drawablesPal2 it uses the image_vol resources for slots 5 to 16.
     */
    private int[] drawablesPal5 = new int[] {0,
            R.drawable.image_pal5_channel,
            R.drawable.image_pal5_av,
            R.drawable.image_pal5_tv,
            R.drawable.image_mute,
            R.drawable.image_vol_01,
            R.drawable.image_vol_02,
            R.drawable.image_vol_03,
            R.drawable.image_vol_04,
            R.drawable.image_vol_05,
            R.drawable.image_vol_06,
            R.drawable.image_vol_07,
            R.drawable.image_vol_08,
            R.drawable.image_vol_09,
            R.drawable.image_vol_10,
            R.drawable.image_vol_11,
            R.drawable.image_vol_12};
    private int[] drawablesPal6 = drawablesPalCommon;
    /**
     * Alias of drawablesPal2, not a copy; it must stay below drawablesPal2 so that it is assigned
     * after that array exists.
     */
    private int[] drawablesPal7 = drawablesPal2;
    private int[] drawablesPal8 = drawablesPalCommon;
    private int[] drawablesPal9 = drawablesPalCommon;
    /**
     * Alias of drawablesPal5. getIconResId reads it for PAL-10, PAL-15 and PAL-20, so together
     * with PAL-5 four codes share the pal5 images, and writing an entry here changes all four.
     */
    private int[] drawablesDefault = drawablesPal5;


    /**
     * Seven navigation command names. navKeysJp2 and navKeysUs1 are aliases of this array, so
     * getNavKey returns the same string for every region at each index 0 to 6.
     */
    private static final String[] navKeysJp1 = {"NRC_UP-ONOFF", "NRC_DOWN-ONOFF", "NRC_LEFT-ONOFF", "NRC_RIGHT-ONOFF", "NRC_ENTER-ONOFF", "NRC_SUBMENU-ONOFF", "NRC_RETURN-ONOFF"};
    private static final String[] navKeysJp2 = navKeysJp1;
    private static final String[] navKeysUs1 = navKeysJp1;

    /**
     * Seven channel, volume, input, mute and network command names for JP. Slots 0 to 5 are the
     * same in every volume table; slot 6 is what differs by region: NRC_CHG_NETWORK-ONOFF here,
     * the literal string NONE in volumeKeysUs1 and NRC_TV-ONOFF in volumeKeysPal1.
     */
    private static final String[] volumeKeysJp1 = {"NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF", "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF", "NRC_CHG_INPUT-ONOFF", "NRC_MUTE-ONOFF", "NRC_CHG_NETWORK-ONOFF"};
    private static final String[] volumeKeysJp2 = volumeKeysJp1;
    /**
     * Fallback table of getVolumeKey as well as the US-1, US-3, US-4 and US-5 table, so US-2 and
     * an unset region read it too.
     */
    private static final String[] volumeKeysUs1 = {"NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF", "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF", "NRC_CHG_INPUT-ONOFF", "NRC_MUTE-ONOFF", "NONE"};
    /**
     * All five volumeKeysPal fields point to this one array, so each PAL code reads the same seven
     * names whichever branch of getVolumeKey it takes.
     */
    private static final String[] volumeKeysPal1 = {"NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF", "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF", "NRC_CHG_INPUT-ONOFF", "NRC_MUTE-ONOFF", "NRC_TV-ONOFF"};
    private static final String[] volumeKeysPal2 = volumeKeysPal1;
    private static final String[] volumeKeysPal3 = volumeKeysPal1;
    private static final String[] volumeKeysPal4 = volumeKeysPal1;
    private static final String[] volumeKeysPal5 = volumeKeysPal1;

    /**
     * Default table of getOptionKey: US-1 reads it by its own branch, and any value the chain does
     * not list, which in practice is only NONE, keeps it as the starting value.
     */
    private static final String[] optionKeysUs1 = {
        "NRC_3D-ONOFF", "NRC_CC-ONOFF", "NRC_SAP-ONOFF","NRC_MENU-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_SD_CARD-ONOFF",
        "NRC_OFFTIMER-ONOFF", "NRC_GAME-ONOFF",
        "NRC_EZ_SYNC-ONOFF", "NRC_FAVORITE-ONOFF",
        "NRC_ASPECT-ONOFF", "NRC_INFO-ONOFF"};
    /**
     * Used for US-2 through US-5. Its first five commands match optionKeysUs1, but the rest are
     * placed differently, NRC_GAME-ONOFF is absent and NRC_GUIDE-ONOFF takes slot 11, so for
     * example index 5 is NRC_INFO-ONOFF here and NRC_SD_CARD-ONOFF in optionKeysUs1.
     */
    private static final String[] optionKeysUs2 = {
        "NRC_3D-ONOFF", "NRC_CC-ONOFF", "NRC_SAP-ONOFF","NRC_MENU-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_INFO-ONOFF",
        "NRC_ASPECT-ONOFF", "NRC_SD_CARD-ONOFF",
        "NRC_FAVORITE-ONOFF", "NRC_OFFTIMER-ONOFF",
        "NRC_EZ_SYNC-ONOFF", "NRC_GUIDE-ONOFF"};
    // PAL
    private static final String[] optionKeysPal1 = {
        "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF","NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
        "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_TEXT-ONOFF",
        "NRC_STTL-ONOFF", "NRC_INFO-ONOFF", "NRC_INDEX-ONOFF", "NRC_HOLD-ONOFF"};
    /**
     * optionKeysPal2, Pal5, Pal7 and Pal10 hold identical contents in separate arrays;
     * getOptionKey maps PAL-2, 5, 7, 10, 12, 15, 17 and 20 onto them, so a change meant for all of
     * these codes has to be made in all four arrays.
     */
    private static final String[] optionKeysPal2 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_PICTAI-ONOFF",
            "NRC_MPX-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};
    /**
     * Same contents as optionKeysPal8. Slot 7 is NRC_MPX-ONOFF and slot 8 NRC_P_NR-ONOFF, where
     * the Pal2 family has NRC_PICTAI-ONOFF and NRC_MPX-ONOFF.
     */
    private static final String[] optionKeysPal3 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_MPX-ONOFF",
            "NRC_P_NR-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};
    /**
     * Same contents as optionKeysPal9, and differs from optionKeysPal1 only in slot 4, which holds
     * NRC_MPX-ONOFF instead of NRC_INTERNET-ONOFF.
     */
    private static final String[] optionKeysPal4 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF", "NRC_MPX-ONOFF",
            "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_TEXT-ONOFF", "NRC_STTL-ONOFF", "NRC_INFO-ONOFF",
            "NRC_INDEX-ONOFF", "NRC_HOLD-ONOFF"};
    private static final String[] optionKeysPal5 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_PICTAI-ONOFF",
            "NRC_MPX-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};
    /**
     * Same contents as optionKeysPal1 in a separate array; getOptionKey reads it for PAL-6, PAL-11
     * and PAL-16.
     */
    private static final String[] optionKeysPal6 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_TEXT-ONOFF",
            "NRC_STTL-ONOFF", "NRC_INFO-ONOFF", "NRC_INDEX-ONOFF", "NRC_HOLD-ONOFF"};
    private static final String[] optionKeysPal7 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_PICTAI-ONOFF",
            "NRC_MPX-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};
    private static final String[] optionKeysPal8 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_MPX-ONOFF",
            "NRC_P_NR-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};
    private static final String[] optionKeysPal9 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF", "NRC_MPX-ONOFF",
            "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_TEXT-ONOFF", "NRC_STTL-ONOFF", "NRC_INFO-ONOFF",
            "NRC_INDEX-ONOFF", "NRC_HOLD-ONOFF"};
    private static final String[] optionKeysPal10 = {
            "NRC_3D-ONOFF", "NRC_SD_CARD-ONOFF", "NRC_DISP_MODE-ONOFF", "NRC_MENU-ONOFF",
            "NRC_INTERNET-ONOFF", "NRC_VIERA_LINK-ONOFF", "NRC_EPG-ONOFF", "NRC_PICTAI-ONOFF",
            "NRC_MPX-ONOFF", "NRC_INFO-ONOFF", "NRC_OFFTIMER-ONOFF", "NRC_HOLD-ONOFF"};

    /**
     * Six menu-key names for JP-1. The three menuKeys tables differ in length (6, 5 and 8), and
     * getMenuKey first indexes the eight-entry menuKeysJp3 before choosing, so an index must be
     * below 8 and also below the length of the table the region selects: below 6 on JP-1 and below
     * 5 on JP-2.
     */
    private static final String[] menuKeysJp1 = {
        "NRC_FAVORITE-ONOFF", "NRC_GUIDE-ONOFF",
        "NRC_OFFTIMER-ONOFF", "NRC_SPLIT-ONOFF", "NRC_SWAP-ONOFF",
        "NRC_R_SCREEN-ONOFF"};
    private static final String[] menuKeysJp2 = {
        "NRC_SPLIT-ONOFF", "NRC_SWAP-ONOFF", "NRC_R_SCREEN-ONOFF",
        "NRC_GUIDE-ONOFF", "NRC_OFFTIMER-ONOFF" };
    /**
     * Eight menu-key names read for JP-3, JP-4 and JP-5, and also the starting value getMenuKey
     * keeps for every non-JP region and for NONE.
     */
    private static final String[] menuKeysJp3 = {
    	"NRC_SAP-ONOFF", "NRC_FAVORITE-ONOFF",
        "NRC_CC-ONOFF","NRC_OFFTIMER-ONOFF" ,
        "NRC_GUIDE-ONOFF", "NRC_SPLIT-ONOFF", "NRC_SWAP-ONOFF",
        "NRC_R_SCREEN-ONOFF"};

    /**
     * Nine transport command names. transportKeysJp2 aliases this array and getTransportKey starts
     * from that alias, so US-2, every PAL code and NONE get these names along with the JP codes.
     */
    private static final String[] transportKeysJp1 = {
        "NRC_REW-ONOFF", "NRC_PLAY-ONOFF", "NRC_FF-ONOFF",
        "NRC_SKIP_PREV-ONOFF", "NRC_PAUSE-ONOFF", "NRC_SKIP_NEXT-ONOFF",
        "NRC_REC-ONOFF", "NRC_STOP-ONOFF", "NRC_30S_SKIP-ONOFF"};
    private static final String[] transportKeysJp2 = transportKeysJp1;
    /**
     * Read for US-1, US-3, US-4 and US-5; its first eight entries match transportKeysJp1 and only
     * slot 8 differs.
     */
    private static final String[] transportKeysUs1 = {
        "NRC_REW-ONOFF", "NRC_PLAY-ONOFF", "NRC_FF-ONOFF",
        "NRC_SKIP_PREV-ONOFF", "NRC_PAUSE-ONOFF", "NRC_SKIP_NEXT-ONOFF",
        "NRC_REC-ONOFF", "NRC_STOP-ONOFF", ""};

    /**
     * Twelve digit-pad names for the JP codes; slot 9 is NRC_D0-ONOFF and slots 10 and 11 are
     * NRC_D11-ONOFF and NRC_D12-ONOFF. digitKeysJp2 is an alias of this array.
     */
    private static final String[] digitKeysJp1 = {
        "NRC_D1-ONOFF", "NRC_D2-ONOFF", "NRC_D3-ONOFF",
        "NRC_D4-ONOFF", "NRC_D5-ONOFF", "NRC_D6-ONOFF",
        "NRC_D7-ONOFF", "NRC_D8-ONOFF", "NRC_D9-ONOFF",
        "NRC_D0-ONOFF", "NRC_D11-ONOFF", "NRC_D12-ONOFF"};
    private static final String[] digitKeysJp2 = digitKeysJp1;
    /**
     * US table and fallback of getDigitKey, so PAL codes, US-2 and NONE read it too. The same
     * index names another key than in the JP table: getDigitKey(9) gives NRC_R_TUNE-ONOFF here but
     * NRC_D0-ONOFF on JP-1, and getDigitKey(10) gives NRC_D0-ONOFF here but NRC_D11-ONOFF on JP-1.
     */
    private static final String[] digitKeysUs1 = {
        "NRC_D1-ONOFF", "NRC_D2-ONOFF", "NRC_D3-ONOFF",
        "NRC_D4-ONOFF", "NRC_D5-ONOFF", "NRC_D6-ONOFF",
        "NRC_D7-ONOFF", "NRC_D8-ONOFF", "NRC_D9-ONOFF",
        "NRC_R_TUNE-ONOFF", "NRC_D0-ONOFF", "NRC_PROG-ONOFF"};

    /**
     * Seventeen direction-pad names. The three dpad tables share this order and differ only in
     * slot 10, which is NRC_CHG_NETWORK-ONOFF here; dpadKeysJp2 aliases this array.
     */
    private static final String[] dpadKeysJp1 = {
        "NRC_LEFT-ONOFF", "NRC_RIGHT-ONOFF", "NRC_UP-ONOFF", "NRC_DOWN-ONOFF",
        "NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF",
        "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF",
        "NRC_MUTE-ONOFF", "NRC_CHG_INPUT-ONOFF",
        "NRC_CHG_NETWORK-ONOFF",
        "NRC_ENTER-ONOFF",
        "NRC_YELLOW-ONOFF", "NRC_VTOOLS-ONOFF", "NRC_CANCEL-ONOFF",
        "NRC_SUBMENU-ONOFF", "NRC_RETURN-ONOFF"
    };
    private static final String[] dpadKeysJp2 = dpadKeysJp1;
    /**
     * Read for US-1 through US-5. In slot 10 it repeats NRC_CHG_INPUT-ONOFF from slot 9, so on a
     * US code getDpadKey(9) and getDpadKey(10) return the same name.
     */
    private static final String[] dpadKeysUs1 = {
        "NRC_LEFT-ONOFF", "NRC_RIGHT-ONOFF", "NRC_UP-ONOFF", "NRC_DOWN-ONOFF",
        "NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF",
        "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF",
        "NRC_MUTE-ONOFF", "NRC_CHG_INPUT-ONOFF",
        "NRC_CHG_INPUT-ONOFF", 	// Network
        "NRC_ENTER-ONOFF",
        "NRC_YELLOW-ONOFF", "NRC_VTOOLS-ONOFF", "NRC_CANCEL-ONOFF",
        "NRC_SUBMENU-ONOFF", "NRC_RETURN-ONOFF"
    };
    /**
     * Fallback of getDpadKey: every PAL code and NONE keep it, and get NRC_TV-ONOFF in slot 10.
     */
    private static final String[] dpadKeysPal = {
        "NRC_LEFT-ONOFF", "NRC_RIGHT-ONOFF", "NRC_UP-ONOFF", "NRC_DOWN-ONOFF",
        "NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF",
        "NRC_VOLUP-ONOFF", "NRC_VOLDOWN-ONOFF",
        "NRC_MUTE-ONOFF", "NRC_CHG_INPUT-ONOFF",
        "NRC_TV-ONOFF",
        "NRC_ENTER-ONOFF",
        "NRC_YELLOW-ONOFF", "NRC_VTOOLS-ONOFF", "NRC_CANCEL-ONOFF",
        "NRC_SUBMENU-ONOFF", "NRC_RETURN-ONOFF"
    };
    /**
     * Four colour-key names. colorKeysJp2 and colorKeysUs1 alias this array, so getColorKey
     * returns the same name for a given index whatever the region.
     */
    private static final String[] colorKeysJp1 = {
        "NRC_BLUE-ONOFF", "NRC_RED-ONOFF", "NRC_GREEN-ONOFF", "NRC_YELLOW-ONOFF"
    };
    private static final String[] colorKeysJp2 = colorKeysJp1;
    private static final String[] colorKeysUs1 = colorKeysJp1;

    /**
     * Upper-case destination code, written by the constructor and by setRegion. Every comparison
     * in the getters uses case-sensitive equals, so a stored value must match the branch literals
     * exactly; that is why setRegion upper-cases what it accepted.
     */
    private String region = "NONE";

    /**
     * Read only by getLayoutId, to choose the tablet or the phone table of the selected region;
     * all other lookups ignore it.
     */
    private boolean tabletMode = false;

    // Phone - JP / US
    private int[] layoutsJp1 = {
        R.layout.tab_layout_jp,
        R.layout.gesture, 
        R.layout.vector,
        R.layout.phone_page_volme_channel_jp, 
        R.layout.phone_page_direction_key_jp, 
        R.layout.phone_page_function1_key_jp1, 
        R.layout.phone_page_tenkey_jp,
        R.layout.phone_page_media_player_jp,
        R.layout.phone_page_function2_key_jp1,
        R.layout.cursor_jp,
        R.layout.phone_gamepad
    };
    /**
     * Every phone and tablet layout table has 11 slots in the same order of resources: tab layout,
     * gesture, vector, volume/channel page, direction-key page, function1 page, ten-key page,
     * media-player page, function2 page, cursor and gamepad. This JP-2 table differs from JP-1
     * only in its function1 and function2 pages.
     */
    private int[] layoutsJp2 = {
        R.layout.tab_layout_jp,
        R.layout.gesture, 
        R.layout.vector,
        R.layout.phone_page_volme_channel_jp, 
        R.layout.phone_page_direction_key_jp,
        R.layout.phone_page_function1_key_jp2, 
        R.layout.phone_page_tenkey_jp,
        R.layout.phone_page_media_player_jp,
        R.layout.phone_page_function2_key_jp2, 
        R.layout.cursor_jp,
        R.layout.phone_gamepad
    };

    /**
     * Read by getLayoutId for JP-3 and also for JP-4, which has no table of its own.
     */
    private int[] layoutsJp3 = {
        R.layout.tab_layout_jp,
        R.layout.gesture,
        R.layout.vector,
        R.layout.phone_page_volme_channel_jp, 
        R.layout.phone_page_direction_key_jp,
        R.layout.phone_page_function1_key_jp3, 
        R.layout.phone_page_tenkey_jp,
        R.layout.phone_page_media_player_jp,
        R.layout.phone_page_function2_key_jp3,
        R.layout.cursor_jp,
        R.layout.phone_gamepad
    };
    
    /**
     * JP-5 replaces the gesture, direction-key and cursor layouts of JP-3 and reuses JP-3's
     * function1 and function2 pages.
     */
    private int[] layoutsJp5 = {
        R.layout.tab_layout_jp,
        R.layout.gesture_jp5,
        R.layout.vector,
        R.layout.phone_page_volme_channel_jp,
        R.layout.phone_page_direction_key_jp5,
        R.layout.phone_page_function1_key_jp3,
        R.layout.phone_page_tenkey_jp,
        R.layout.phone_page_media_player_jp,
        R.layout.phone_page_function2_key_jp3,
        R.layout.cursor_jp5,
        R.layout.phone_gamepad
    };

    /**
     * Slot 8 holds 0 in this and every US and PAL layout table, so getLayoutId(8) returns 0 for
     * those regions just as it does for an index of 11 or more. This pair of tables is also what
     * getLayoutId returns for NONE.
     */
    private int[] layoutsUs1 = {
        R.layout.tab_layout_us,
        R.layout.gesture_us, 
        R.layout.vector,
        R.layout.phone_page_volme_channel_us, 
        R.layout.phone_page_direction_key_us, 
        R.layout.phone_page_function1_key_us, 
        R.layout.phone_page_tenkey_us,
        R.layout.phone_page_media_player_us,
        0,
        R.layout.cursor_us,
        R.layout.phone_gamepad
    };

    /**
     * Read by getLayoutId for US-2, US-3 and US-4.
     */
    private int[] layoutsUs2 = {
        R.layout.tab_layout_us,
        R.layout.gesture_us2, 
        R.layout.vector,
        R.layout.phone_page_volme_channel_us, 
        R.layout.phone_page_direction_key_us2,
        R.layout.phone_page_function1_key_us2, 
        R.layout.phone_page_tenkey_us,
        R.layout.phone_page_media_player_us,
        0,
        R.layout.cursor_us2,
        R.layout.phone_gamepad
    };

    /**
     * Read for US-5; it keeps US-2's function1 page and swaps in the us5 gesture, direction-key
     * and cursor layouts.
     */
    private int[] layoutsUs5 = {
        R.layout.tab_layout_us,
        R.layout.gesture_us5, 
        R.layout.vector,
        R.layout.phone_page_volme_channel_us, 
        R.layout.phone_page_direction_key_us5,
        R.layout.phone_page_function1_key_us2, 
        R.layout.phone_page_tenkey_us,
        R.layout.phone_page_media_player_us,
        0,
        R.layout.cursor_us5,
        R.layout.phone_gamepad
    };
    
    // Phone -PAL
    private int[] layoutsPal1 = {
            R.layout.tab_layout_pal1,
            R.layout.gesture_pal1,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal1,
            R.layout.phone_page_direction_key_pal1,
            R.layout.phone_page_function1_key_pal1,
            R.layout.phone_page_tenkey_pal1,
            R.layout.phone_page_media_player_pal1,
            0,
            R.layout.cursor_pal1,
            R.layout.phone_gamepad
        };

    private int[] layoutsPal2 = {
            R.layout.tab_layout_pal2,
            R.layout.gesture_pal2,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal2,
            R.layout.phone_page_direction_key_pal2,
            R.layout.phone_page_function1_key_pal2,
            R.layout.phone_page_tenkey_pal2,
            R.layout.phone_page_media_player_pal2,
            0,
            R.layout.cursor_pal2,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal3 = {
            R.layout.tab_layout_pal3,
            R.layout.gesture_pal3,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal3,
            R.layout.phone_page_direction_key_pal3,
            R.layout.phone_page_function1_key_pal3,
            R.layout.phone_page_tenkey_pal3,
            R.layout.phone_page_media_player_pal3,
            0,
            R.layout.cursor_pal3,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal4 = {
            R.layout.tab_layout_pal4,
            R.layout.gesture_pal4,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal4,
            R.layout.phone_page_direction_key_pal4,
            R.layout.phone_page_function1_key_pal4,
            R.layout.phone_page_tenkey_pal4,
            R.layout.phone_page_media_player_pal4,
            0,
            R.layout.cursor_pal4,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal5 = {
            R.layout.tab_layout_pal5,
            R.layout.gesture_pal5,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal5,
            R.layout.phone_page_direction_key_pal5,
            R.layout.phone_page_function1_key_pal5,
            R.layout.phone_page_tenkey_pal5,
            R.layout.phone_page_media_player_pal5,
            0,
            R.layout.cursor_pal5,
            R.layout.phone_gamepad
        };
    /**
     * layoutsPal6 to layoutsPal10 repeat the pages of layoutsPal1 to layoutsPal5 except for
     * function1 in slot 5. getLayoutId sends PAL-11 to PAL-15 to these five tables as well, so
     * each of these tables serves two codes.
     */
    private int[] layoutsPal6 = {
            R.layout.tab_layout_pal1,
            R.layout.gesture_pal1,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal1,
            R.layout.phone_page_direction_key_pal1,
            R.layout.phone_page_function1_key_pal6,
            R.layout.phone_page_tenkey_pal1,
            R.layout.phone_page_media_player_pal1,
            0,
            R.layout.cursor_pal1,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal7 = {
            R.layout.tab_layout_pal2,
            R.layout.gesture_pal2,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal2,
            R.layout.phone_page_direction_key_pal2,
            R.layout.phone_page_function1_key_pal7,
            R.layout.phone_page_tenkey_pal2,
            R.layout.phone_page_media_player_pal2,
            0,
            R.layout.cursor_pal2,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal8 = {
            R.layout.tab_layout_pal3,
            R.layout.gesture_pal3,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal3,
            R.layout.phone_page_direction_key_pal3,
            R.layout.phone_page_function1_key_pal8,
            R.layout.phone_page_tenkey_pal3,
            R.layout.phone_page_media_player_pal3,
            0,
            R.layout.cursor_pal3,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal9 = {
            R.layout.tab_layout_pal4,
            R.layout.gesture_pal4,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal4,
            R.layout.phone_page_direction_key_pal4,
            R.layout.phone_page_function1_key_pal9,
            R.layout.phone_page_tenkey_pal4,
            R.layout.phone_page_media_player_pal4,
            0,
            R.layout.cursor_pal4,
            R.layout.phone_gamepad
        };
    private int[] layoutsPal10 = {
            R.layout.tab_layout_pal5,
            R.layout.gesture_pal5,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal5,
            R.layout.phone_page_direction_key_pal5,
            R.layout.phone_page_function1_key_pal10,
            R.layout.phone_page_tenkey_pal5,
            R.layout.phone_page_media_player_pal5,
            0,
            R.layout.cursor_pal5,
            R.layout.phone_gamepad
        };
    /**
     * PAL-16 combines the pal1 pages with the US-5 gesture, direction-key and cursor layouts and
     * PAL-6's function1 page.
     */
    private int[] layoutsPal16 = {
            R.layout.tab_layout_pal1,
            R.layout.gesture_us5,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal1,
            R.layout.phone_page_direction_key_us5,
            R.layout.phone_page_function1_key_pal6,
            R.layout.phone_page_tenkey_pal1,
            R.layout.phone_page_media_player_pal1,
            0,
            R.layout.cursor_us5,
            R.layout.phone_gamepad
        };
    /**
     * PAL-17 builds on the pal2 pages with its own gesture, direction-key and cursor layouts and
     * PAL-7's function1 page.
     */
    private int[] layoutsPal17 = {
            R.layout.tab_layout_pal2,
            R.layout.gesture_pal17,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal2,
            R.layout.phone_page_direction_key_pal17,
            R.layout.phone_page_function1_key_pal7,
            R.layout.phone_page_tenkey_pal2,
            R.layout.phone_page_media_player_pal2,
            0,
            R.layout.cursor_pal17,
            R.layout.phone_gamepad
        };
    /**
     * PAL-18 combines the pal3 pages with the US-5 gesture, direction-key and cursor layouts and
     * PAL-8's function1 page.
     */
    private int[] layoutsPal18 = {
            R.layout.tab_layout_pal3,
            R.layout.gesture_us5,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal3,
            R.layout.phone_page_direction_key_us5,
            R.layout.phone_page_function1_key_pal8,
            R.layout.phone_page_tenkey_pal3,
            R.layout.phone_page_media_player_pal3,
            0,
            R.layout.cursor_us5,
            R.layout.phone_gamepad
        };
    /**
     * PAL-20 builds on the pal5 pages with its own gesture, direction-key and cursor layouts and
     * PAL-10's function1 page.
     */
    private int[] layoutsPal20 = {
            R.layout.tab_layout_pal5,
            R.layout.gesture_pal20,
            R.layout.vector,
            R.layout.phone_page_volme_channel_pal5,
            R.layout.phone_page_direction_key_pal20,
            R.layout.phone_page_function1_key_pal10,
            R.layout.phone_page_tenkey_pal5,
            R.layout.phone_page_media_player_pal5,
            0,
            R.layout.cursor_pal20,
            R.layout.phone_gamepad
        };
    
    // Tablet - Japan
    private int[] tabletLayoutsJp1 = {
        R.layout.tablet_tab_layout_jp,
        R.layout.tablet_gesture_jp,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_jp,
        R.layout.tablet_page_direction_key_jp,
        R.layout.tablet_page_function1_key_jp1,
        R.layout.tablet_page_tenkey_jp,
        R.layout.tablet_page_media_player_jp,
        R.layout.tablet_page_function2_key_jp1,
        R.layout.cursor_jp,
        R.layout.tablet_gamepad
    };

    /**
     * Tablet tables mirror the phone tables slot for slot, so the same index means the same page
     * on both. Some tablet slots reuse phone resources, for instance the cursor layouts in slot 9,
     * and gesture_us5 or gesture_pal17 in slot 1 of the tablet tables that have them.
     */
    private int[] tabletLayoutsJp2 = {
        R.layout.tablet_tab_layout_jp,
        R.layout.tablet_gesture_jp,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_jp,
        R.layout.tablet_page_direction_key_jp,
        R.layout.tablet_page_function1_key_jp2,
        R.layout.tablet_page_tenkey_jp,
        R.layout.tablet_page_media_player_jp,
        R.layout.tablet_page_function2_key_jp2,
        R.layout.cursor_jp,
        R.layout.tablet_gamepad
    };
    
    private int[] tabletLayoutsJp3 = {
        R.layout.tablet_tab_layout_jp,
        R.layout.tablet_gesture_jp,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_jp,
        R.layout.tablet_page_direction_key_jp,
        R.layout.tablet_page_function1_key_jp3,
        R.layout.tablet_page_tenkey_jp,
        R.layout.tablet_page_media_player_jp,
        R.layout.tablet_page_function2_key_jp3,
        R.layout.cursor_jp,
        R.layout.tablet_gamepad
    };
    
    private int[] tabletLayoutsJp5 = {
        R.layout.tablet_tab_layout_jp,
        R.layout.gesture_jp5,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_jp,
        R.layout.tablet_page_direction_key_jp5,
        R.layout.tablet_page_function1_key_jp3,
        R.layout.tablet_page_tenkey_jp,
        R.layout.tablet_page_media_player_jp,
        R.layout.tablet_page_function2_key_jp3,
        R.layout.cursor_jp5,
        R.layout.tablet_gamepad
    };

    // Tablet - US
    private int[] tabletLayoutsUs1 = {
        R.layout.tablet_tab_layout_us,
        R.layout.tablet_gesture_us,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_us,
        R.layout.tablet_page_direction_key_us,
        R.layout.tablet_page_function1_key_us,
        R.layout.tablet_page_tenkey_us,
        R.layout.tablet_page_media_player_us,
        0,
        R.layout.cursor_us,
        R.layout.tablet_gamepad
    };

    private int[] tabletLayoutsUs2 = {
        R.layout.tablet_tab_layout_us,
        R.layout.tablet_gesture_us2,
        R.layout.tablet_vector,
        R.layout.tablet_page_volme_channel_us,
        R.layout.tablet_page_direction_key_us2,
        R.layout.tablet_page_function1_key_us2,
        R.layout.tablet_page_tenkey_us,
        R.layout.tablet_page_media_player_us,
        0,
        R.layout.cursor_us2,
        R.layout.tablet_gamepad
    };

    /**
     * Tablet counterpart of layoutsUs5; slot 1 and slot 9 use the same gesture_us5 and cursor_us5
     * resources as the phone table.
     */
    private int[] tabletLayoutsUs5 = {
            R.layout.tablet_tab_layout_us,
            R.layout.gesture_us5,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_us,
            R.layout.tablet_page_direction_key_us5,
            R.layout.tablet_page_function1_key_us2,
            R.layout.tablet_page_tenkey_us,
            R.layout.tablet_page_media_player_us,
            0,
            R.layout.cursor_us5,
            R.layout.tablet_gamepad
        };

    private int[] tabletLayoutsPal1 = {
            R.layout.tablet_tab_layout_pal1,
            R.layout.tablet_gesture_pal1,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal1,
            R.layout.tablet_page_direction_key_pal1,
            R.layout.tablet_page_function1_key_pal1,
            R.layout.tablet_page_tenkey_pal1,
            R.layout.tablet_page_media_player_pal1,
            0,
            R.layout.cursor_pal1,
            R.layout.tablet_gamepad
        };

    private int[] tabletLayoutsPal2 = {
            R.layout.tablet_tab_layout_pal2,
            R.layout.tablet_gesture_pal2,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal2,
            R.layout.tablet_page_direction_key_pal2,
            R.layout.tablet_page_function1_key_pal2,
            R.layout.tablet_page_tenkey_pal2,
            R.layout.tablet_page_media_player_pal2,
            0,
            R.layout.cursor_pal2,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal3 = {
            R.layout.tablet_tab_layout_pal3,
            R.layout.tablet_gesture_pal3,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal3,
            R.layout.tablet_page_direction_key_pal3,
            R.layout.tablet_page_function1_key_pal3,
            R.layout.tablet_page_tenkey_pal3,
            R.layout.tablet_page_media_player_pal3,
            0,
            R.layout.cursor_pal3,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal4 = {
            R.layout.tablet_tab_layout_pal4,
            R.layout.tablet_gesture_pal4,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal4,
            R.layout.tablet_page_direction_key_pal4,
            R.layout.tablet_page_function1_key_pal4,
            R.layout.tablet_page_tenkey_pal4,
            R.layout.tablet_page_media_player_pal4,
            0,
            R.layout.cursor_pal4,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal5 = {
            R.layout.tablet_tab_layout_pal5,
            R.layout.tablet_gesture_pal5,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal5,
            R.layout.tablet_page_direction_key_pal5,
            R.layout.tablet_page_function1_key_pal5,
            R.layout.tablet_page_tenkey_pal5,
            R.layout.tablet_page_media_player_pal5,
            0,
            R.layout.cursor_pal5,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal6 = {
            R.layout.tablet_tab_layout_pal1,
            R.layout.tablet_gesture_pal1,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal1,
            R.layout.tablet_page_direction_key_pal1,
            R.layout.tablet_page_function1_key_pal6,
            R.layout.tablet_page_tenkey_pal1,
            R.layout.tablet_page_media_player_pal1,
            0,
            R.layout.cursor_pal1,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal7 = {
            R.layout.tablet_tab_layout_pal2,
            R.layout.tablet_gesture_pal2,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal2,
            R.layout.tablet_page_direction_key_pal2,
            R.layout.tablet_page_function1_key_pal7,
            R.layout.tablet_page_tenkey_pal2,
            R.layout.tablet_page_media_player_pal2,
            0,
            R.layout.cursor_pal2,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal8 = {
            R.layout.tablet_tab_layout_pal3,
            R.layout.tablet_gesture_pal3,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal3,
            R.layout.tablet_page_direction_key_pal3,
            R.layout.tablet_page_function1_key_pal8,
            R.layout.tablet_page_tenkey_pal3,
            R.layout.tablet_page_media_player_pal3,
            0,
            R.layout.cursor_pal3,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal9 = {
            R.layout.tablet_tab_layout_pal4,
            R.layout.tablet_gesture_pal4,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal4,
            R.layout.tablet_page_direction_key_pal4,
            R.layout.tablet_page_function1_key_pal9,
            R.layout.tablet_page_tenkey_pal4,
            R.layout.tablet_page_media_player_pal4,
            0,
            R.layout.cursor_pal4,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal10 = {
            R.layout.tablet_tab_layout_pal5,
            R.layout.tablet_gesture_pal5,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal5,
            R.layout.tablet_page_direction_key_pal5,
            R.layout.tablet_page_function1_key_pal10,
            R.layout.tablet_page_tenkey_pal5,
            R.layout.tablet_page_media_player_pal5,
            0,
            R.layout.cursor_pal5,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal16 = {
            R.layout.tablet_tab_layout_pal1,
            R.layout.gesture_us5,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal1,
            R.layout.tablet_page_direction_key_us5,
            R.layout.tablet_page_function1_key_pal6,
            R.layout.tablet_page_tenkey_pal1,
            R.layout.tablet_page_media_player_pal1,
            0,
            R.layout.cursor_us5,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal17 = {
            R.layout.tablet_tab_layout_pal2,
            R.layout.gesture_pal17,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal2,
            R.layout.tablet_page_direction_key_pal17,
            R.layout.tablet_page_function1_key_pal7,
            R.layout.tablet_page_tenkey_pal2,
            R.layout.tablet_page_media_player_pal2,
            0,
            R.layout.cursor_pal17,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal18 = {
            R.layout.tablet_tab_layout_pal3,
            R.layout.gesture_us5,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal3,
            R.layout.tablet_page_direction_key_us5,
            R.layout.tablet_page_function1_key_pal8,
            R.layout.tablet_page_tenkey_pal3,
            R.layout.tablet_page_media_player_pal3,
            0,
            R.layout.cursor_us5,
            R.layout.tablet_gamepad
        };
    private int[] tabletLayoutsPal20 = {
            R.layout.tablet_tab_layout_pal5,
            R.layout.gesture_pal20,
            R.layout.tablet_vector,
            R.layout.tablet_page_volme_channel_pal5,
            R.layout.tablet_page_direction_key_pal20,
            R.layout.tablet_page_function1_key_pal10,
            R.layout.tablet_page_tenkey_pal5,
            R.layout.tablet_page_media_player_pal5,
            0,
            R.layout.cursor_pal20,
            R.layout.tablet_gamepad
        };
    
    /**
     * Six array resources per region, indexed by getArrayResId. By resource name the order matches
     * layout slots 3 to 8: volume/channel, direction key, function1, ten key, media player and
     * function2, so layout slot n pairs with array slot n minus 3.
     */
    private int[] arrayResJp1 = {
            R.array.volume_channel,
            R.array.direction_key,
            R.array.function1,
            R.array.ten_key,
            R.array.mediaplayer,
            R.array.function2
        };
    
    /**
     * Same entries as arrayResJp1, kept in a separate array.
     */
    private int[] arrayResJp2 = {
            R.array.volume_channel,
            R.array.direction_key,
            R.array.function1,
            R.array.ten_key,
            R.array.mediaplayer,
            R.array.function2
        };
    
    /**
     * Read by getArrayResId for JP-3, JP-4 and JP-5.
     */
    private int[] arrayResJp3 = {
            R.array.volume_channel_jp3,
            R.array.direction_key_jp3,
            R.array.function1_jp3,
            R.array.ten_key_jp3,
            R.array.mediaplayer_jp3,
            R.array.function2_jp3
        };
    
    /**
     * Slot 5 is 0 in this and every US and PAL table, matching the 0 in layout slot 8 of the same
     * regions. getArrayResId also uses this table for NONE.
     */
    private int[] arrayResUs1 = {
            R.array.volume_channel_us,
            R.array.direction_key_us,
            R.array.function1_us,
            R.array.ten_key_us,
            R.array.mediaplayer_us,
            0
        };
    
    /**
     * Read by getArrayResId for US-2 through US-5.
     */
    private int[] arrayResUs2 = {
            R.array.volume_channel_us2,
            R.array.direction_key_us2,
            R.array.function1_us2,
            R.array.ten_key_us2,
            R.array.mediaplayer_us2,
            0
        };
    
    private int[] arrayResPal1 = {
            R.array.volume_channel_pal1,
            R.array.direction_key_pal1,
            R.array.function1_pal1,
            R.array.ten_key_pal1,
            R.array.mediaplayer_pal1,
            0
        };

    private int[] arrayResPal2 = {
            R.array.volume_channel_pal2,
            R.array.direction_key_pal2,
            R.array.function1_pal2,
            R.array.ten_key_pal2,
            R.array.mediaplayer_pal2,
            0
        };
    private int[] arrayResPal3 = {
            R.array.volume_channel_pal3,
            R.array.direction_key_pal3,
            R.array.function1_pal3,
            R.array.ten_key_pal3,
            R.array.mediaplayer_pal3,
            0
        };
    private int[] arrayResPal4 = {
            R.array.volume_channel_pal4,
            R.array.direction_key_pal4,
            R.array.function1_pal4,
            R.array.ten_key_pal4,
            R.array.mediaplayer_pal4,
            0
        };
    private int[] arrayResPal5 = {
            R.array.volume_channel_pal5,
            R.array.direction_key_pal5,
            R.array.function1_pal5,
            R.array.ten_key_pal5,
            R.array.mediaplayer_pal5,
            0
        };
    private int[] arrayResPal6 = {
            R.array.volume_channel_pal6,
            R.array.direction_key_pal6,
            R.array.function1_pal6,
            R.array.ten_key_pal6,
            R.array.mediaplayer_pal6,
            0
        };
    private int[] arrayResPal7 = {
            R.array.volume_channel_pal7,
            R.array.direction_key_pal7,
            R.array.function1_pal7,
            R.array.ten_key_pal7,
            R.array.mediaplayer_pal7,
            0
        };
    private int[] arrayResPal8 = {
            R.array.volume_channel_pal8,
            R.array.direction_key_pal8,
            R.array.function1_pal8,
            R.array.ten_key_pal8,
            R.array.mediaplayer_pal8,
            0
        };
    private int[] arrayResPal9 = {
            R.array.volume_channel_pal9,
            R.array.direction_key_pal9,
            R.array.function1_pal9,
            R.array.ten_key_pal9,
            R.array.mediaplayer_pal9,
            0
        };
    private int[] arrayResPal10 = {
            R.array.volume_channel_pal10,
            R.array.direction_key_pal10,
            R.array.function1_pal10,
            R.array.ten_key_pal10,
            R.array.mediaplayer_pal10,
            0
        };

    /**
     * Private, so INSTANCE is the only object. The region starts as NONE, which no getter branch
     * names, so lookups made before setRegion return each method's fallback.
     */
    private RegionConfig() {
        region = "NONE";
    }

    /**
     * Returns the object created during class initialisation; creation is not lazy, so the result
     * is never null.
     */
    public static RegionConfig getInstance() {
        return INSTANCE;
    }

    // Takes the first recognised destination; falls back to US-1 when none matches.
    public final void setRegion(ArrayList keyTypes) {
        // keyTypes must be non-null and hold only non-null Strings: each element is cast and then
        // compared, so an element of another type throws ClassCastException and a null element
        // throws NullPointerException, leaving region unchanged.
        Iterator iterator = keyTypes.iterator();
        String nextValue;
        // The loop ends either at the first accepted code, leaving it in nextValue, or when the
        // list is exhausted, setting nextValue to null as the no-match signal; an empty list takes
        // the second path at once.
        while (true) {
            if (!iterator.hasNext()) {
                nextValue = null;
                break;
            }
            nextValue = (String) iterator.next();
            // Matching ignores case, and the matched string is stored in upper case, as the
            // getters compare it. PAL-19 is not in the accepted set.
            if (nextValue.equalsIgnoreCase("JP-1")
                    || nextValue.equalsIgnoreCase("JP-2")
                    || nextValue.equalsIgnoreCase("JP-3")
                    || nextValue.equalsIgnoreCase("US-1")
                    || nextValue.equalsIgnoreCase("US-2")
                    || nextValue.equalsIgnoreCase("PAL-1")
                    || nextValue.equalsIgnoreCase("PAL-2")
                    || nextValue.equalsIgnoreCase("PAL-3")
                    || nextValue.equalsIgnoreCase("PAL-4")
                    || nextValue.equalsIgnoreCase("PAL-5")
                    || nextValue.equalsIgnoreCase("PAL-6")
                    || nextValue.equalsIgnoreCase("PAL-7")
                    || nextValue.equalsIgnoreCase("PAL-8")
                    || nextValue.equalsIgnoreCase("PAL-9")
                    || nextValue.equalsIgnoreCase("PAL-10")
                    || nextValue.equalsIgnoreCase("JP-4")
                    || nextValue.equalsIgnoreCase("JP-5")
                    || nextValue.equalsIgnoreCase("US-3")
                    || nextValue.equalsIgnoreCase("US-4")
                    || nextValue.equalsIgnoreCase("US-5")
                    || nextValue.equalsIgnoreCase("PAL-11")
                    || nextValue.equalsIgnoreCase("PAL-12")
                    || nextValue.equalsIgnoreCase("PAL-13")
                    || nextValue.equalsIgnoreCase("PAL-14")
                    || nextValue.equalsIgnoreCase("PAL-15")
                    || nextValue.equalsIgnoreCase("PAL-16")
                    || nextValue.equalsIgnoreCase("PAL-17")
                    || nextValue.equalsIgnoreCase("PAL-18")
                    || nextValue.equalsIgnoreCase("PAL-20")) {
                // Only the first accepted entry counts. With the list tv, pal-3, JP-1, tv matches
                // nothing, pal-3 matches and ends the loop, region becomes PAL-3, and JP-1 is
                // never examined.
                break;
            }
        }
        if (nextValue == null) {
            // An empty list or a list of unrecognised codes, such as PAL-19, leaves region at
            // US-1.
            nextValue = "US-1";
        }
        region = nextValue.toUpperCase();
    }

    public final void setTabletMode(boolean tabletMode) {
        // Only later getLayoutId calls see the new value; nothing already returned is recomputed.
        this.tabletMode = tabletMode;
    }

    /**
     * Valid indexes are 0 to 16, the length of every drawables table, and slot 0 always yields 0.
     * The result is first read from drawablesUs1 and the chain then overwrites it for each listed
     * code, so US-2 and NONE keep that value. Example: on PAL-17, getIconResId(2) follows
     * drawablesPal7, an alias of drawablesPal2, and returns R.drawable.image_pal2_av.
     */
    public final int getIconResId(int index) {
        int result = drawablesUs1[index];
        if (index < 0) {
            result = -1;
        } else if (region.equals("JP-1")) {
            result = drawablesJp1[index];
        } else if (region.equals("JP-2")) {
            result = drawablesJp2[index];
        } else if (region.equals("JP-3")) {
            result = drawablesJp2[index];
        } else if (region.equals("US-1")) {
            result = drawablesUs1[index];
        } else if (region.equals("PAL-1")) {
            result = drawablesPal1[index];
        } else if (region.equals("PAL-2")) {
            result = drawablesPal2[index];
        } else if (region.equals("PAL-3")) {
            result = drawablesPal3[index];
        } else if (region.equals("PAL-4")) {
            result = drawablesPal4[index];
        } else if (region.equals("PAL-5")) {
            result = drawablesPal5[index];
        } else if (region.equals("PAL-6")) {
            result = drawablesPal6[index];
        } else if (region.equals("PAL-7")) {
            result = drawablesPal7[index];
        } else if (region.equals("PAL-8")) {
            result = drawablesPal8[index];
        } else if (region.equals("PAL-9")) {
            result = drawablesPal9[index];
        } else if (region.equals("PAL-10")) {
            result = drawablesDefault[index];
        } else if (region.equals("JP-4")) {
            result = drawablesJp2[index];
        } else if (region.equals("JP-5")) {
            result = drawablesJp2[index];
        } else if (region.equals("US-3")) {
            result = drawablesUs1[index];
        } else if (region.equals("US-4")) {
            result = drawablesUs1[index];
        } else if (region.equals("US-5")) {
            result = drawablesUs1[index];
        } else if (region.equals("PAL-11")) {
            result = drawablesPal6[index];
        } else if (region.equals("PAL-12")) {
            result = drawablesPal7[index];
        } else if (region.equals("PAL-13")) {
            result = drawablesPal8[index];
        } else if (region.equals("PAL-14")) {
            result = drawablesPal9[index];
        } else if (region.equals("PAL-15")) {
            result = drawablesDefault[index];
        } else if (region.equals("PAL-16")) {
            result = drawablesPal6[index];
        } else if (region.equals("PAL-17")) {
            result = drawablesPal7[index];
        } else if (region.equals("PAL-18")) {
            result = drawablesPal8[index];
        } else if (region.equals("PAL-20")) {
            result = drawablesDefault[index];
        }
        return result;
    }

    public final boolean isJapanese() {
        // True only for JP-1 and JP-2; JP-3, JP-4 and JP-5 give false here, although
        // getGroupCount, createViews and getEulaRawResId group them with the other JP codes.
        if (this.region.equals("JP-1") || this.region.equals("JP-2")) {
            return true;
        }
        return false;
    }

    /**
     * Builds new view objects on every call, so each call yields its own set. JP-1 to JP-5 get six
     * views with a ShortcutButtonsView at position 3; every other value, NONE included, gets five,
     * so TenKeyPanel moves from position 4 to 3 and TransportPanel from 5 to 4, and callers must
     * not assume a fixed position for them.
     */
    public final ViewGroup[] createViews(Context ctx) {
        // The JP branches all build the same six-view array, and the US-1 branch builds the same
        // five-view array as the final else.
        if (region.equals("JP-1")) {
            return new ViewGroup[]{
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new ShortcutButtonsView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx)
            };
        } else if (region.equals("JP-2")) {
            return new ViewGroup[]{
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new ShortcutButtonsView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx)
            };
        } else if (region.equals("JP-3")) {
            return new ViewGroup[] { 
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new ShortcutButtonsView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx),
            };

        } else if (region.equals("JP-4") || region.equals("JP-5")) {
            return new ViewGroup[] { 
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new ShortcutButtonsView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx),
            };

        } else if (region.equals("US-1")) {
            return new ViewGroup[] {
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx)
            };

        } else {
            return new ViewGroup[] { 
                    new RemoteButtonPanel(ctx),
                    new RemoteButtonsView(ctx),
                    new NumberPadView(ctx),
                    new TenKeyPanel( ctx ),
                    new TransportPanel(ctx)
            };
        }
    }

    /**
     * Returns NONE before setRegion runs and one of the accepted codes in upper case afterwards.
     */
    public final String getRegion() {
        return region;
    }

    public final String getNavKey(int index) {
        // Every branch reads the same array through an alias, so the region check does not change
        // the result; the index must be 0 to 6.
        String result = navKeysUs1[index];
        if (region.equals("JP-1")) {
            result = navKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = navKeysJp2[index];
        } else if ( region.equals("JP-3")){
        	result = navKeysJp2[index];
        } else if (region.equals("US-1")){
        	result = navKeysUs1[index];
        }
        return result;
    }

    public final String getWebUrl() {
        // Both assignments use the same string, so every region, NONE included, gets one result.
        String result = "http://www.google.com/";
        if (region.equals("JP-1") || region.equals("JP-2")) {
            result = "http://www.google.com/";
        }
        return result;
    }

    public final String getVolumeKey(int index) {
        // Index 0 to 6. The start value from volumeKeysUs1 is kept only by US-2 and NONE. All PAL
        // codes end on the shared volumeKeysPal1 array, so getVolumeKey(6) gives NRC_TV-ONOFF on
        // PAL, NRC_CHG_NETWORK-ONOFF on JP and the literal NONE on US.
        String result = volumeKeysUs1[index];
        if (region.equals("JP-1")) {
            result = volumeKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = volumeKeysJp2[index];
        } else if ( region.equals("JP-3")){
        	result = volumeKeysJp2[index];
        } else if (region.equals("US-1")) {
            result = volumeKeysUs1[index];
        } else if (region.equals("PAL-1")) {
            result = volumeKeysPal1[index];
        } else if (region.equals("PAL-2")) {
            result = volumeKeysPal2[index];
        } else if (region.equals("PAL-3")) {
            result = volumeKeysPal3[index];
        } else if (region.equals("PAL-4")) {
            result = volumeKeysPal4[index];
        } else if (region.equals("PAL-5")) {
            result = volumeKeysPal5[index];
        } else if (region.equals("PAL-6")) {
            result = volumeKeysPal1[index];
        } else if (region.equals("PAL-7")) {
            result = volumeKeysPal2[index];
        } else if (region.equals("PAL-8")) {
            result = volumeKeysPal3[index];
        } else if (region.equals("PAL-9")) {
            result = volumeKeysPal4[index];
        } else if (region.equals("PAL-10")) {
            result = volumeKeysPal5[index];
        } else if (region.equals("JP-4")) {
            result = volumeKeysJp2[index];
        } else if (region.equals("JP-5")) {
            result = volumeKeysJp2[index];
        } else if (region.equals("US-3")) {
            result = volumeKeysUs1[index];
        } else if (region.equals("US-4")) {
            result = volumeKeysUs1[index];
        } else if (region.equals("US-5")) {
            result = volumeKeysUs1[index];
        } else if (region.equals("PAL-11")) {
            result = volumeKeysPal1[index];
        } else if (region.equals("PAL-12")) {
            result = volumeKeysPal2[index];
        } else if (region.equals("PAL-13")) {
            result = volumeKeysPal3[index];
        } else if (region.equals("PAL-14")) {
            result = volumeKeysPal4[index];
        } else if (region.equals("PAL-15")) {
            result = volumeKeysPal5[index];
        } else if (region.equals("PAL-16")) {
            result = volumeKeysPal1[index];
        } else if (region.equals("PAL-17")) {
            result = volumeKeysPal2[index];
        } else if (region.equals("PAL-18")) {
            result = volumeKeysPal3[index];
        } else if (region.equals("PAL-20")) {
            result = volumeKeysPal5[index];
        }
        return result;
    }

    public final String getOptionKey(int index) {
        // Index 0 to 11. JP-4 and JP-5 take optionKeysJp3 and US-3 to US-5 take optionKeysUs2,
        // while PAL-11 to PAL-15 map onto the tables of PAL-6 to PAL-10, and PAL-16, 17, 18 and 20
        // onto those of PAL-6, 7, 8 and 10. Example: on PAL-14, getOptionKey(4) reads
        // optionKeysPal9 and returns NRC_MPX-ONOFF.
        String result = optionKeysUs1[index];
        if (region.equals("JP-1")) {
            result = optionKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = optionKeysJp2[index];
        } else if (region.equals("JP-3")) {
            result = optionKeysJp3[index];
        } else if (region.equals("US-1")) {
            result = optionKeysUs1[index];
        } else if (region.equals("US-2")) {
            result = optionKeysUs2[index];
        } else if (region.equals("PAL-1")) {
            result = optionKeysPal1[index];
        } else if (region.equals("PAL-2")) {
            result = optionKeysPal2[index];
        } else if (region.equals("PAL-3")) {
            result = optionKeysPal3[index];
        } else if (region.equals("PAL-4")) {
            result = optionKeysPal4[index];
        } else if (region.equals("PAL-5")) {
            result = optionKeysPal5[index];
        } else if (region.equals("PAL-6")) {
            result = optionKeysPal6[index];
        } else if (region.equals("PAL-7")) {
            result = optionKeysPal7[index];
        } else if (region.equals("PAL-8")) {
            result = optionKeysPal8[index];
        } else if (region.equals("PAL-9")) {
            result = optionKeysPal9[index];
        } else if (region.equals("PAL-10")) {
            result = optionKeysPal10[index];
        } else if (region.equals("JP-4")) {
            result = optionKeysJp3[index];
        } else if (region.equals("JP-5")) {
            result = optionKeysJp3[index];
        } else if (region.equals("US-3")) {
            result = optionKeysUs2[index];
        } else if (region.equals("US-4")) {
            result = optionKeysUs2[index];
        } else if (region.equals("US-5")) {
            result = optionKeysUs2[index];
        } else if (region.equals("PAL-11")) {
            result = optionKeysPal6[index];
        } else if (region.equals("PAL-12")) {
            result = optionKeysPal7[index];
        } else if (region.equals("PAL-13")) {
            result = optionKeysPal8[index];
        } else if (region.equals("PAL-14")) {
            result = optionKeysPal9[index];
        } else if (region.equals("PAL-15")) {
            result = optionKeysPal10[index];
        } else if (region.equals("PAL-16")) {
            result = optionKeysPal6[index];
        } else if (region.equals("PAL-17")) {
            result = optionKeysPal7[index];
        } else if (region.equals("PAL-18")) {
            result = optionKeysPal8[index];
        } else if (region.equals("PAL-20")) {
            result = optionKeysPal10[index];
        }
        return result;
    }

    public final boolean isTabletMode() {
        return tabletMode;
    }

    // 4 for the Japanese destinations, 3 for all others
    public final int getGroupCount() {
        // The chained negations give 3 when region is none of JP-1 to JP-5, NONE included, and 4
        // otherwise.
        return !region.equals("JP-1") && !region.equals("JP-2") && !region.equals("JP-3") && !region.equals("JP-4")
                && !region.equals("JP-5") ? 3 : 4;
    }

    public final String getMenuKey(int index) {
        // JP-3, JP-4, JP-5, every non-JP code and NONE end on this starting value; only JP-1 and
        // JP-2 replace it with their shorter tables.
        String result = menuKeysJp3[index];
        if (region.equals("JP-1")) {
            result = menuKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = menuKeysJp2[index];
        } else if (region.equals("JP-3") || region.equals("JP-4") || region.equals("JP-5")) {
            result = menuKeysJp3[index];
        }
        return result;
    }

    /**
     * Returns 0 when index is 11 or more or when the region's slot holds 0; otherwise the tablet
     * or phone layout of that slot, chosen by tabletMode. Example: PAL-12 in tablet mode with
     * index 5 reads tabletLayoutsPal7 and returns R.layout.tablet_page_function1_key_pal7.
     * getArrayResId gives the matching array for slots 3 to 8.
     */
    public final int getLayoutId(int index) {
        int layoutId = 0;
        if (region.equals("JP-1")) {
            if (index < layoutsJp1.length) {
                layoutId = tabletMode?tabletLayoutsJp1[index]:layoutsJp1[index];
            }
        } else if (region.equals("JP-2")) {
            if (index < layoutsJp2.length) {
                layoutId = tabletMode?tabletLayoutsJp2[index]:layoutsJp2[index];
            }
        } else if (region.equals("JP-3")) {
            if (index < layoutsJp3.length) {
                layoutId = tabletMode?tabletLayoutsJp3[index]:layoutsJp3[index];
            }
        } else if (region.equals("US-1")) {
            if (index < layoutsUs1.length) {
                layoutId = tabletMode?tabletLayoutsUs1[index]:layoutsUs1[index];
            }
        } else if (region.equals("US-2")) {
            // The bound comes from layoutsUs1 while the lookup reads the Us2 tables; every layout
            // table has 11 entries, so the bound is the same. The US-4 branch below works the same
            // way.
            if (index < layoutsUs1.length) {
                layoutId = tabletMode?tabletLayoutsUs2[index]:layoutsUs2[index];
            }
        } else if (region.equals("PAL-1")) {
            if( index < layoutsPal1.length )
                layoutId = tabletMode ? tabletLayoutsPal1[index] : layoutsPal1[index];
        } else if (region.equals("PAL-2")) {
            if( index < layoutsPal2.length )
                layoutId = tabletMode ? tabletLayoutsPal2[index] : layoutsPal2[index];
        } else if (region.equals("PAL-3")) {
            if( index < layoutsPal3.length )
                layoutId = tabletMode ? tabletLayoutsPal3[index] : layoutsPal3[index];
        } else if (region.equals("PAL-4")) {
            if( index < layoutsPal4.length )
                layoutId = tabletMode ? tabletLayoutsPal4[index] : layoutsPal4[index];
        } else if (region.equals("PAL-5")) {
            if( index < layoutsPal5.length )
                layoutId = tabletMode ? tabletLayoutsPal5[index] : layoutsPal5[index];
        } else if (region.equals("PAL-6")) {
            if( index < layoutsPal6.length )
                layoutId = tabletMode ? tabletLayoutsPal6[index] : layoutsPal6[index];
        } else if (region.equals("PAL-7")) {
            if( index < layoutsPal7.length )
                layoutId = tabletMode ? tabletLayoutsPal7[index] : layoutsPal7[index];
        } else if (region.equals("PAL-8")) {
            if( index < layoutsPal8.length )
                layoutId = tabletMode ? tabletLayoutsPal8[index] : layoutsPal8[index];
        } else if (region.equals("PAL-9")) {
            if( index < layoutsPal9.length )
                layoutId = tabletMode ? tabletLayoutsPal9[index] : layoutsPal9[index];
        } else if (region.equals("PAL-10")) {
            if( index < layoutsPal10.length )
                layoutId = tabletMode ? tabletLayoutsPal10[index] : layoutsPal10[index];
        } else if (region.equals("US-3")) {
            if (index < layoutsUs2.length) {
                layoutId = tabletMode ? tabletLayoutsUs2[index] : layoutsUs2[index];
            }
        } else if (region.equals("US-4")) {
            if (index < layoutsUs1.length) {
                layoutId = tabletMode ? tabletLayoutsUs2[index] : layoutsUs2[index];
            }
        } else if (region.equals("US-5")) {
            if (index < layoutsUs5.length) {
                layoutId = tabletMode ? tabletLayoutsUs5[index] : layoutsUs5[index];
            }
        } else if (region.equals("JP-4")) {
            if (index < layoutsJp3.length) {
                layoutId = tabletMode?tabletLayoutsJp3[index]:layoutsJp3[index];
            }
        } else if (region.equals("JP-5")) {
            if (index < layoutsJp5.length) {
                layoutId = tabletMode?tabletLayoutsJp5[index]:layoutsJp5[index];
            }
        } else if (region.equals("PAL-11")) {
            if( index < layoutsPal6.length )
                layoutId = tabletMode ? tabletLayoutsPal6[index] : layoutsPal6[index];
        } else if (region.equals("PAL-12")) {
            if( index < layoutsPal7.length )
                layoutId = tabletMode ? tabletLayoutsPal7[index] : layoutsPal7[index];
        } else if (region.equals("PAL-13")) {
            if( index < layoutsPal8.length )
                layoutId = tabletMode ? tabletLayoutsPal8[index] : layoutsPal8[index];
        } else if (region.equals("PAL-14")) {
            if( index < layoutsPal9.length )
                layoutId = tabletMode ? tabletLayoutsPal9[index] : layoutsPal9[index];
        } else if (region.equals("PAL-15")) {
            if( index < layoutsPal10.length )
                layoutId = tabletMode ? tabletLayoutsPal10[index] : layoutsPal10[index];
        } else if (region.equals("PAL-16")) {
            if( index < layoutsPal16.length )
                layoutId = tabletMode ? tabletLayoutsPal16[index] : layoutsPal16[index];
        } else if (region.equals("PAL-17")) {
            if( index < layoutsPal17.length )
                layoutId = tabletMode ? tabletLayoutsPal17[index] : layoutsPal17[index];
        } else if (region.equals("PAL-18")) {
            if( index < layoutsPal18.length )
                layoutId = tabletMode ? tabletLayoutsPal18[index] : layoutsPal18[index];
        } else if (region.equals("PAL-20")) {
            if( index < layoutsPal20.length )
                layoutId = tabletMode ? tabletLayoutsPal20[index] : layoutsPal20[index];
        } else {
            if (index < layoutsUs1.length) {
                layoutId = tabletMode ? tabletLayoutsUs1[index] : layoutsUs1[index];
            }
        }
        return layoutId;
    }

    /**
     * Static and independent of the region. Returns null when context is null. Indexes below 100
     * read the location string array; 100 and above read MenuNames.menuNames at index minus 100,
     * so index 101 returns its entry 1.
     */
    public static String getLocationName(Context context, int index) {
        String location = null;
        if (context != null) {
            if (100 > index) {
                TypedArray typedArray = context.getResources().obtainTypedArray(R.array.location);
                if (typedArray != null) {
                    location = typedArray.getString(index);
                    // recycle hands the TypedArray back to the framework, so it must not be read
                    // after this point; the String is already held in location.
                    typedArray.recycle();
                }
            } else {
                location = MenuNames.menuNames[index - 100];
            }
        }
        return location;
    }

    /**
     * The default eula_us is also what NONE receives. PAL codes pair off: PAL-1 with PAL-6 on
     * eula_pal1 and so on up to PAL-5 with PAL-10 on eula_pal5; the later codes pair PAL-11 with
     * 16, 12 with 17, 13 with 18 and 15 with 20, while PAL-14 stands alone on eula_pal4.
     */
    public final int getEulaLayout() {
        int layoutId = R.layout.eula_us;
        if (region.equals("JP-1") || region.equals("JP-2") || region.equals("JP-3")) {
            layoutId = R.layout.eula_jp;
        } else if (region.equals("US-1") || region.equals("US-2")) {
            layoutId = R.layout.eula_us;
        } else if (region.equals("PAL-1") || region.equals("PAL-6")) {
            layoutId = R.layout.eula_pal1;
        } else if (region.equals("PAL-2") || region.equals("PAL-7")) {
            layoutId = R.layout.eula_pal2;
        } else if (region.equals("PAL-3") || region.equals("PAL-8")) {
            layoutId = R.layout.eula_pal3;
        } else if (region.equals("PAL-4") || region.equals("PAL-9")) {
            layoutId = R.layout.eula_pal4;
        } else if (region.equals("PAL-5") || region.equals("PAL-10")) {
            layoutId = R.layout.eula_pal5;
        } else if (region.equals("JP-4") || region.equals("JP-5")) {
            layoutId = R.layout.eula_jp;
        } else if (region.equals("US-3") || region.equals("US-4") || region.equals("US-5")) {
            layoutId = R.layout.eula_us;
        } else if (region.equals("PAL-11") || region.equals("PAL-16")) {
            layoutId = R.layout.eula_pal1;
        } else if (region.equals("PAL-12") || region.equals("PAL-17")) {
            layoutId = R.layout.eula_pal2;
        } else if (region.equals("PAL-13") || region.equals("PAL-18")) {
            layoutId = R.layout.eula_pal3;
        } else if (region.equals("PAL-14")) {
            layoutId = R.layout.eula_pal4;
        } else if (region.equals("PAL-15") || region.equals("PAL-20")) {
            layoutId = R.layout.eula_pal5;
        }
        return layoutId;
    }

    public final String getTransportKey(int index) {
        // Index 0 to 8. Only US-1, US-3, US-4 and US-5 switch to transportKeysUs1; US-2, every PAL
        // code and NONE keep this starting value, which is the same array as transportKeysJp1.
        String result = transportKeysJp2[index];
        if (region.equals("JP-1")) {
            result = transportKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = transportKeysJp2[index];
        } else if (region.equals("JP-3")) {
            result = transportKeysJp2[index];
        } else if (region.equals("US-1")) {
            result = transportKeysUs1[index];
        } else if (region.equals("JP-4")) {
            result = transportKeysJp2[index];
        } else if (region.equals("JP-5")) {
            result = transportKeysJp2[index];
        } else if (region.equals("US-3")) {
            result = transportKeysUs1[index];
        } else if (region.equals("US-4")) {
        	result = transportKeysUs1[index];
        } else if (region.equals("US-5")) {
            result = transportKeysUs1[index];
        }
        return result;
    }

    public final int getEulaRawResId() {
        int resId = R.raw.eula;
        // JP-1 to JP-5 get eula_jp; every other value, NONE included, gets eula, so the initial
        // assignment and the else branch set the same ID.
        if (region.equals("JP-1") || region.equals("JP-2") || region.equals("JP-3") || region.equals("JP-4")
                || region.equals("JP-5")) {
            resId = R.raw.eula_jp;
        } else {
            resId = R.raw.eula;
        }
        return resId;
    }

    public final String getDigitKey(int index) {
        // Index 0 to 11. Only JP-1 to JP-5 leave this starting value, all of them ending on the
        // one JP array through the digitKeysJp2 alias.
        String result = digitKeysUs1[index];
        if (region.equals("JP-1")) {
            result = digitKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = digitKeysJp2[index];
        } else if (region.equals("JP-3")) {
            result = digitKeysJp2[index];
        } else if (region.equals("US-1")) {
            result = digitKeysUs1[index];
        } else if (region.equals("JP-4")) {
            result = digitKeysJp2[index];
        } else if (region.equals("JP-5")) {
            result = digitKeysJp2[index];
        } else if (region.equals("US-3")) {
            result = digitKeysUs1[index];
        } else if (region.equals("US-4")) {
            result = digitKeysUs1[index];
        } else if (region.equals("US-5")) {
            result = digitKeysUs1[index];
        }
        return result;
    }

    public final String getSupportUrl() {
        // The initial string is kept by every code other than JP-1 to JP-5, NONE included; both JP
        // branches assign one shared second string.
        String result = "http://vendor.example/support/global/cs/tv/remote/android/index.html";
        if (region.equals("JP-1") || region.equals("JP-2") || region.equals("JP-3")) {
            result = "http://vendor.example/support/tv/remote/android/index.html";
        } else if (region.equals("JP-4") || region.equals("JP-5")) {
            result = "http://vendor.example/support/tv/remote/android/index.html";
        }
        return result;
    }

    public final String getDpadKey(int index) {
        // Index 0 to 16. JP-1 to JP-5 read the JP array, US-1 to US-5 the US array, and PAL codes
        // and NONE keep this starting value, so getDpadKey(10) yields NRC_CHG_NETWORK-ONOFF,
        // NRC_CHG_INPUT-ONOFF or NRC_TV-ONOFF respectively.
        String result = dpadKeysPal[index];
        if (region.equals("JP-1")) {
            result = dpadKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = dpadKeysJp2[index];
        } else if (region.equals("JP-3")) {
            result = dpadKeysJp2[index];
        } else if (region.equals("US-1")) {
            result = dpadKeysUs1[index];
        } else if (region.equals("US-2")) {
            result = dpadKeysUs1[index];
        } else if (region.equals("JP-4")) {
            result = dpadKeysJp2[index];
        } else if (region.equals("JP-5")) {
            result = dpadKeysJp2[index];
        } else if (region.equals("US-3")) {
            result = dpadKeysUs1[index];
        } else if (region.equals("US-4")) {
            result = dpadKeysUs1[index];
        } else if (region.equals("US-5")) {
            result = dpadKeysUs1[index];
        }
        return result;
    }

    public final String getColorKey(int index) {
        // Index 0 to 3. Every colour field aliases colorKeysJp1, so each branch returns the same
        // name, for example getColorKey(1) is NRC_RED-ONOFF in every region.
        String result = colorKeysUs1[index];
        if (region.equals("JP-1")) {
            result = colorKeysJp1[index];
        } else if (region.equals("JP-2")) {
            result = colorKeysJp2[index];
        } else if (region.equals("JP-3")) {
            result = colorKeysJp2[index];
        } else if (region.equals("US-1")) {
            result = colorKeysUs1[index];
        } else if (region.equals("JP-4")) {
            result = colorKeysJp2[index];
        } else if (region.equals("JP-5")) {
            result = colorKeysJp2[index];
        } else if (region.equals("US-3")) {
            result = colorKeysUs1[index];
        } else if (region.equals("US-4")) {
            result = colorKeysUs1[index];
        } else if (region.equals("US-5")) {
            result = colorKeysUs1[index];
        }
        return result;
    }

    /**
     * Static and independent of the selected region; callable without getInstance, with index 0 or
     * 1.
     */
    public static String getMuteKey(int index) {
        return muteKeys[index];
    }

    public final boolean isUsRegion() {
        // True for US-1 to US-5 only; NONE gives false even though several getters fall back to US
        // tables for it.
        return region.equals("US-1") || region.equals("US-2")
                || region.equals("US-3") || region.equals("US-4")
                || region.equals("US-5");
    }

    /**
     * Each arrayRes table has six entries, so callers pass 0 to 5; the result is 0 for slot 5
     * outside JP and for an index of 11 or more. JP-4 and JP-5 read arrayResJp3, and US-3 to US-5
     * read arrayResUs2.
     */
    public final int getArrayResId(int index) {
        int arrayResId = 0;
        if (region.equals("JP-1")) {
            if (index < layoutsJp1.length)
                arrayResId = arrayResJp1[index];
        } else if (region.equals("JP-2")) {
            if (index < layoutsJp2.length) {
                arrayResId = arrayResJp2[index];
            }
        } else if (region.equals("JP-3")) {
            if (index < layoutsJp3.length) {
                arrayResId = arrayResJp3[index];
            }
        } else if (region.equals("US-1")) {
            if (index < layoutsUs1.length) {
                arrayResId = arrayResUs1[index];
            }
        } else if (region.equals("US-2")) {
            if (index < layoutsUs2.length) {
                arrayResId = arrayResUs2[index];
            }
        } else if (region.equals("PAL-1")) {
            if (index < layoutsPal1.length)
                arrayResId = arrayResPal1[index];
        } else if (region.equals("PAL-2")) {
            if (index < layoutsPal2.length)
                arrayResId = arrayResPal2[index];
        } else if (region.equals("PAL-3")) {
            if (index < layoutsPal3.length)
                arrayResId = arrayResPal3[index];
        } else if (region.equals("PAL-4")) {
            if (index < layoutsPal4.length)
                arrayResId = arrayResPal4[index];
        } else if (region.equals("PAL-5")) {
            if (index < layoutsPal5.length)
                arrayResId = arrayResPal5[index];
        } else if (region.equals("PAL-6")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal6[index];
        } else if (region.equals("PAL-7")) {
            if (index < layoutsPal7.length)
                arrayResId = arrayResPal7[index];
        } else if (region.equals("PAL-8")) {
            if (index < layoutsPal8.length)
                arrayResId = arrayResPal8[index];
        } else if (region.equals("PAL-9")) {
            if (index < layoutsPal9.length)
                arrayResId = arrayResPal9[index];
        } else if (region.equals("PAL-10")) {
            if (index < layoutsPal10.length)
                arrayResId = arrayResPal10[index];
        } else if (region.equals("US-3") || region.equals("US-4") || region.equals("US-5")) {
            if (index < layoutsUs2.length) {
                arrayResId = arrayResUs2[index];
            }
        } else if (region.equals("JP-4") || region.equals("JP-5")) {
            if (index < layoutsJp3.length) {
                arrayResId = arrayResJp3[index];
            }
        } else if (region.equals("PAL-11") || region.equals("PAL-16")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal6[index];
        } else if (region.equals("PAL-12") || region.equals("PAL-17")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal7[index];
        } else if (region.equals("PAL-13") || region.equals("PAL-18")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal8[index];
        } else if (region.equals("PAL-14")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal9[index];
        } else if (region.equals("PAL-15") || region.equals("PAL-20")) {
            if (index < layoutsPal6.length)
                arrayResId = arrayResPal10[index];
        } else {
            if (index < layoutsUs1.length)
                arrayResId = arrayResUs1[index];
        }
        return arrayResId;
    }

    /**
     * Static like getMuteKey: index 0 or 1 into dmsChannelKeys, with no dependence on the selected
     * region.
     */
    public static String getDmsChannelKey(int index){
    	return dmsChannelKeys[index];
    }
}
