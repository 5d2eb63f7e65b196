/*
 * Holds a fixed table of named int constants. Every value shares the upper sixteen bits 0x7f07,
 * and the lower sixteen bits rise down the list in the same order as the field names sort. Most
 * fields are compile-time constants set in their declarations, so any class compiled against them
 * copies the number into its own bytecode and must be recompiled to see a change. Four fields are
 * declared blank and filled in by the static block at the end instead, which makes reading them an
 * ordinary run-time field access. Every field is static and final, so no value changes after class
 * initialization and the class keeps no per-instance state.
 */
package app.resources;

/**
 * Every member is a static final int, so callers use the class name alone and never need an
 * instance, and final forbids subclassing. No two fields share a value, so an int taken from here
 * maps back to exactly one name by comparing it against the fields. A new entry must keep both
 * that uniqueness and the rising order to hold the pattern the rest of the table follows.
 */
public final class DrawableIds {
  /**
   * This is the lowest value in the table. Values only increase from here, but not always by one,
   * so neighbouring names cannot be derived from each other by simple increments.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  public static final int abc_btn_borderless_material = 0x7f070008;
  public static final int abc_btn_check_material = 0x7f070009;
  /**
   * The step from 0x7f070009 above to 0x7f07000b here skips 0x7f07000a, and the radio pair below
   * skips 0x7f070010 the same way. The numbering is sorted and unique but has holes, so no value
   * may be computed as its predecessor plus one.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  public static final int abc_btn_colored_material = 0x7f07000d;
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  public static final int abc_btn_radio_material = 0x7f07000f;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  /**
   * The numeric suffixes 00001 and 00012 do not follow the values, which are consecutive
   * (0x7f070013, 0x7f070014). A frame number in a name says nothing about the distance between
   * values. The scrubber pair suffixed 000 and 005 further down is likewise one apart.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  public static final int abc_cab_background_top_material = 0x7f070016;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  public static final int abc_control_background_material = 0x7f070018;
  public static final int abc_dialog_material_background = 0x7f070019;
  public static final int abc_edit_text_material = 0x7f07001a;
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  public static final int abc_ic_clear_material = 0x7f07001d;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  public static final int abc_ic_search_api_material = 0x7f070026;
  public static final int abc_ic_star_black_16dp = 0x7f070027;
  public static final int abc_ic_star_black_36dp = 0x7f070028;
  public static final int abc_ic_star_black_48dp = 0x7f070029;
  public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
  public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
  public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
  public static final int abc_ic_voice_search_api_material = 0x7f07002d;
  public static final int abc_item_background_holo_dark = 0x7f07002e;
  public static final int abc_item_background_holo_light = 0x7f07002f;
  public static final int abc_list_divider_material = 0x7f070030;
  public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
  public static final int abc_list_focused_holo = 0x7f070032;
  public static final int abc_list_longpressed_holo = 0x7f070033;
  public static final int abc_list_pressed_holo_dark = 0x7f070034;
  public static final int abc_list_pressed_holo_light = 0x7f070035;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
  public static final int abc_list_selector_holo_dark = 0x7f07003a;
  public static final int abc_list_selector_holo_light = 0x7f07003b;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
  public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
  public static final int abc_ratingbar_indicator_material = 0x7f07003e;
  public static final int abc_ratingbar_material = 0x7f07003f;
  public static final int abc_ratingbar_small_material = 0x7f070040;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
  public static final int abc_seekbar_thumb_material = 0x7f070046;
  public static final int abc_seekbar_tick_mark_material = 0x7f070047;
  public static final int abc_seekbar_track_material = 0x7f070048;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
  public static final int abc_spinner_textfield_background_material = 0x7f07004a;
  public static final int abc_switch_thumb_material = 0x7f07004b;
  public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
  public static final int abc_tab_indicator_material = 0x7f07004d;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
  public static final int abc_text_cursor_material = 0x7f07004f;
  /**
   * The three handle positions each have a dark and a light entry, consecutive from 0x7f070050 to
   * 0x7f070055. Left, middle and right sort alphabetically, and dark sorts before light within
   * each position.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
  public static final int abc_textfield_search_material = 0x7f07005a;
  public static final int abc_vector_test = 0x7f07005b;
  /**
   * The values jump from 0x7f07005b on the line above to 0x7f0700a3 here, a gap of 0xa3 - 0x5b =
   * 72. The fields do not cover one contiguous range, so a range check from the lowest to the
   * highest value would also accept numbers with no name here.
   */
  public static final int ic_audiotrack_dark = 0x7f0700a3;
  public static final int ic_audiotrack_light = 0x7f0700a4;
  public static final int ic_checked_checkbox = 0x7f0700a9;
  public static final int ic_dialog_close_dark = 0x7f0700aa;
  public static final int ic_dialog_close_light = 0x7f0700ab;
  /**
   * The sixteen collapse frames, 00 to 15, have no holes, so frame NN equals 0x7f0700b1 + NN. For
   * NN = 15 that gives 0x7f0700b1 + 0xf = 0x7f0700c0, which matches the last collapse line. Index
   * arithmetic over these frames holds only while the run stays contiguous.
   */
  public static final int ic_group_collapse_00 = 0x7f0700b1;
  public static final int ic_group_collapse_01 = 0x7f0700b2;
  public static final int ic_group_collapse_02 = 0x7f0700b3;
  public static final int ic_group_collapse_03 = 0x7f0700b4;
  public static final int ic_group_collapse_04 = 0x7f0700b5;
  public static final int ic_group_collapse_05 = 0x7f0700b6;
  public static final int ic_group_collapse_06 = 0x7f0700b7;
  public static final int ic_group_collapse_07 = 0x7f0700b8;
  public static final int ic_group_collapse_08 = 0x7f0700b9;
  public static final int ic_group_collapse_09 = 0x7f0700ba;
  public static final int ic_group_collapse_10 = 0x7f0700bb;
  public static final int ic_group_collapse_11 = 0x7f0700bc;
  public static final int ic_group_collapse_12 = 0x7f0700bd;
  public static final int ic_group_collapse_13 = 0x7f0700be;
  public static final int ic_group_collapse_14 = 0x7f0700bf;
  public static final int ic_group_collapse_15 = 0x7f0700c0;
  /**
   * The expand frames start directly after collapse_15 (0x7f0700c0 + 1 = 0x7f0700c1), so expand NN
   * equals 0x7f0700c1 + NN. For NN = 15 that gives 0x7f0700d0, the last expand line. Inserting an
   * entry that sorts between these two runs would shift every value after it.
   */
  public static final int ic_group_expand_00 = 0x7f0700c1;
  public static final int ic_group_expand_01 = 0x7f0700c2;
  public static final int ic_group_expand_02 = 0x7f0700c3;
  public static final int ic_group_expand_03 = 0x7f0700c4;
  public static final int ic_group_expand_04 = 0x7f0700c5;
  public static final int ic_group_expand_05 = 0x7f0700c6;
  public static final int ic_group_expand_06 = 0x7f0700c7;
  public static final int ic_group_expand_07 = 0x7f0700c8;
  public static final int ic_group_expand_08 = 0x7f0700c9;
  public static final int ic_group_expand_09 = 0x7f0700ca;
  public static final int ic_group_expand_10 = 0x7f0700cb;
  public static final int ic_group_expand_11 = 0x7f0700cc;
  public static final int ic_group_expand_12 = 0x7f0700cd;
  public static final int ic_group_expand_13 = 0x7f0700ce;
  public static final int ic_group_expand_14 = 0x7f0700cf;
  public static final int ic_group_expand_15 = 0x7f0700d0;
  /**
   * In these media pairs, dark sits on the odd value 0x7f0700d7 and light on the even value
   * 0x7f0700d8. The connected and connecting frames below use the opposite parity, so the low bit
   * does not tell dark from light across the table.
   */
  public static final int ic_media_pause_dark = 0x7f0700d7;
  public static final int ic_media_pause_light = 0x7f0700d8;
  public static final int ic_media_play_dark = 0x7f0700d9;
  public static final int ic_media_play_light = 0x7f0700da;
  public static final int ic_media_stop_dark = 0x7f0700db;
  public static final int ic_media_stop_light = 0x7f0700dc;
  /**
   * The connected frames interleave dark and light: dark NN = 0x7f0700de + 2·NN, and light = dark
   * + 1. For NN = 30, 0xde + 60 = 0x11a, so dark is 0x7f07011a and light 0x7f07011b, matching the
   * last pair. That makes 31 frames × 2 = 62 values, running from 0xde through 0x11b with no gap.
   */
  public static final int ic_mr_button_connected_00_dark = 0x7f0700de;
  public static final int ic_mr_button_connected_00_light = 0x7f0700df;
  public static final int ic_mr_button_connected_01_dark = 0x7f0700e0;
  public static final int ic_mr_button_connected_01_light = 0x7f0700e1;
  public static final int ic_mr_button_connected_02_dark = 0x7f0700e2;
  public static final int ic_mr_button_connected_02_light = 0x7f0700e3;
  public static final int ic_mr_button_connected_03_dark = 0x7f0700e4;
  public static final int ic_mr_button_connected_03_light = 0x7f0700e5;
  public static final int ic_mr_button_connected_04_dark = 0x7f0700e6;
  public static final int ic_mr_button_connected_04_light = 0x7f0700e7;
  public static final int ic_mr_button_connected_05_dark = 0x7f0700e8;
  public static final int ic_mr_button_connected_05_light = 0x7f0700e9;
  public static final int ic_mr_button_connected_06_dark = 0x7f0700ea;
  public static final int ic_mr_button_connected_06_light = 0x7f0700eb;
  public static final int ic_mr_button_connected_07_dark = 0x7f0700ec;
  public static final int ic_mr_button_connected_07_light = 0x7f0700ed;
  public static final int ic_mr_button_connected_08_dark = 0x7f0700ee;
  public static final int ic_mr_button_connected_08_light = 0x7f0700ef;
  public static final int ic_mr_button_connected_09_dark = 0x7f0700f0;
  public static final int ic_mr_button_connected_09_light = 0x7f0700f1;
  public static final int ic_mr_button_connected_10_dark = 0x7f0700f2;
  public static final int ic_mr_button_connected_10_light = 0x7f0700f3;
  public static final int ic_mr_button_connected_11_dark = 0x7f0700f4;
  public static final int ic_mr_button_connected_11_light = 0x7f0700f5;
  public static final int ic_mr_button_connected_12_dark = 0x7f0700f6;
  public static final int ic_mr_button_connected_12_light = 0x7f0700f7;
  public static final int ic_mr_button_connected_13_dark = 0x7f0700f8;
  public static final int ic_mr_button_connected_13_light = 0x7f0700f9;
  public static final int ic_mr_button_connected_14_dark = 0x7f0700fa;
  public static final int ic_mr_button_connected_14_light = 0x7f0700fb;
  public static final int ic_mr_button_connected_15_dark = 0x7f0700fc;
  public static final int ic_mr_button_connected_15_light = 0x7f0700fd;
  public static final int ic_mr_button_connected_16_dark = 0x7f0700fe;
  public static final int ic_mr_button_connected_16_light = 0x7f0700ff;
  public static final int ic_mr_button_connected_17_dark = 0x7f070100;
  public static final int ic_mr_button_connected_17_light = 0x7f070101;
  public static final int ic_mr_button_connected_18_dark = 0x7f070102;
  public static final int ic_mr_button_connected_18_light = 0x7f070103;
  public static final int ic_mr_button_connected_19_dark = 0x7f070104;
  public static final int ic_mr_button_connected_19_light = 0x7f070105;
  public static final int ic_mr_button_connected_20_dark = 0x7f070106;
  public static final int ic_mr_button_connected_20_light = 0x7f070107;
  public static final int ic_mr_button_connected_21_dark = 0x7f070108;
  public static final int ic_mr_button_connected_21_light = 0x7f070109;
  public static final int ic_mr_button_connected_22_dark = 0x7f07010a;
  public static final int ic_mr_button_connected_22_light = 0x7f07010b;
  public static final int ic_mr_button_connected_23_dark = 0x7f07010c;
  public static final int ic_mr_button_connected_23_light = 0x7f07010d;
  public static final int ic_mr_button_connected_24_dark = 0x7f07010e;
  public static final int ic_mr_button_connected_24_light = 0x7f07010f;
  public static final int ic_mr_button_connected_25_dark = 0x7f070110;
  public static final int ic_mr_button_connected_25_light = 0x7f070111;
  public static final int ic_mr_button_connected_26_dark = 0x7f070112;
  public static final int ic_mr_button_connected_26_light = 0x7f070113;
  public static final int ic_mr_button_connected_27_dark = 0x7f070114;
  public static final int ic_mr_button_connected_27_light = 0x7f070115;
  public static final int ic_mr_button_connected_28_dark = 0x7f070116;
  public static final int ic_mr_button_connected_28_light = 0x7f070117;
  public static final int ic_mr_button_connected_29_dark = 0x7f070118;
  public static final int ic_mr_button_connected_29_light = 0x7f070119;
  public static final int ic_mr_button_connected_30_dark = 0x7f07011a;
  public static final int ic_mr_button_connected_30_light = 0x7f07011b;
  /**
   * The connecting run begins one past connected_30_light (0x11b + 1 = 0x11c) and uses the same
   * layout: dark NN = 0x7f07011c + 2·NN, and light = dark + 1. For NN = 30, 0x11c + 0x3c = 0x158,
   * so the last pair is 0x7f070158 and 0x7f070159.
   */
  public static final int ic_mr_button_connecting_00_dark = 0x7f07011c;
  public static final int ic_mr_button_connecting_00_light = 0x7f07011d;
  public static final int ic_mr_button_connecting_01_dark = 0x7f07011e;
  public static final int ic_mr_button_connecting_01_light = 0x7f07011f;
  public static final int ic_mr_button_connecting_02_dark = 0x7f070120;
  public static final int ic_mr_button_connecting_02_light = 0x7f070121;
  public static final int ic_mr_button_connecting_03_dark = 0x7f070122;
  public static final int ic_mr_button_connecting_03_light = 0x7f070123;
  public static final int ic_mr_button_connecting_04_dark = 0x7f070124;
  public static final int ic_mr_button_connecting_04_light = 0x7f070125;
  public static final int ic_mr_button_connecting_05_dark = 0x7f070126;
  public static final int ic_mr_button_connecting_05_light = 0x7f070127;
  public static final int ic_mr_button_connecting_06_dark = 0x7f070128;
  public static final int ic_mr_button_connecting_06_light = 0x7f070129;
  public static final int ic_mr_button_connecting_07_dark = 0x7f07012a;
  public static final int ic_mr_button_connecting_07_light = 0x7f07012b;
  public static final int ic_mr_button_connecting_08_dark = 0x7f07012c;
  public static final int ic_mr_button_connecting_08_light = 0x7f07012d;
  public static final int ic_mr_button_connecting_09_dark = 0x7f07012e;
  public static final int ic_mr_button_connecting_09_light = 0x7f07012f;
  public static final int ic_mr_button_connecting_10_dark = 0x7f070130;
  public static final int ic_mr_button_connecting_10_light = 0x7f070131;
  public static final int ic_mr_button_connecting_11_dark = 0x7f070132;
  public static final int ic_mr_button_connecting_11_light = 0x7f070133;
  public static final int ic_mr_button_connecting_12_dark = 0x7f070134;
  public static final int ic_mr_button_connecting_12_light = 0x7f070135;
  public static final int ic_mr_button_connecting_13_dark = 0x7f070136;
  public static final int ic_mr_button_connecting_13_light = 0x7f070137;
  public static final int ic_mr_button_connecting_14_dark = 0x7f070138;
  public static final int ic_mr_button_connecting_14_light = 0x7f070139;
  public static final int ic_mr_button_connecting_15_dark = 0x7f07013a;
  public static final int ic_mr_button_connecting_15_light = 0x7f07013b;
  public static final int ic_mr_button_connecting_16_dark = 0x7f07013c;
  public static final int ic_mr_button_connecting_16_light = 0x7f07013d;
  public static final int ic_mr_button_connecting_17_dark = 0x7f07013e;
  public static final int ic_mr_button_connecting_17_light = 0x7f07013f;
  public static final int ic_mr_button_connecting_18_dark = 0x7f070140;
  public static final int ic_mr_button_connecting_18_light = 0x7f070141;
  public static final int ic_mr_button_connecting_19_dark = 0x7f070142;
  public static final int ic_mr_button_connecting_19_light = 0x7f070143;
  public static final int ic_mr_button_connecting_20_dark = 0x7f070144;
  public static final int ic_mr_button_connecting_20_light = 0x7f070145;
  public static final int ic_mr_button_connecting_21_dark = 0x7f070146;
  public static final int ic_mr_button_connecting_21_light = 0x7f070147;
  public static final int ic_mr_button_connecting_22_dark = 0x7f070148;
  public static final int ic_mr_button_connecting_22_light = 0x7f070149;
  public static final int ic_mr_button_connecting_23_dark = 0x7f07014a;
  public static final int ic_mr_button_connecting_23_light = 0x7f07014b;
  public static final int ic_mr_button_connecting_24_dark = 0x7f07014c;
  public static final int ic_mr_button_connecting_24_light = 0x7f07014d;
  public static final int ic_mr_button_connecting_25_dark = 0x7f07014e;
  public static final int ic_mr_button_connecting_25_light = 0x7f07014f;
  public static final int ic_mr_button_connecting_26_dark = 0x7f070150;
  public static final int ic_mr_button_connecting_26_light = 0x7f070151;
  public static final int ic_mr_button_connecting_27_dark = 0x7f070152;
  public static final int ic_mr_button_connecting_27_light = 0x7f070153;
  public static final int ic_mr_button_connecting_28_dark = 0x7f070154;
  public static final int ic_mr_button_connecting_28_light = 0x7f070155;
  public static final int ic_mr_button_connecting_29_dark = 0x7f070156;
  public static final int ic_mr_button_connecting_29_light = 0x7f070157;
  public static final int ic_mr_button_connecting_30_dark = 0x7f070158;
  public static final int ic_mr_button_connecting_30_light = 0x7f070159;
  /**
   * These two pairs and the grey entry continue consecutively from 0x7f07015a to 0x7f07015e. The
   * next field then jumps to 0x7f070169.
   */
  public static final int ic_mr_button_disabled_dark = 0x7f07015a;
  public static final int ic_mr_button_disabled_light = 0x7f07015b;
  public static final int ic_mr_button_disconnected_dark = 0x7f07015c;
  public static final int ic_mr_button_disconnected_light = 0x7f07015d;
  public static final int ic_mr_button_grey = 0x7f07015e;
  /**
   * This value is far from ic_checked_checkbox (0x7f0700a9) because the order follows the names,
   * not their meaning. "unchecked" sorts after every ic_mr_ name, so related entries can sit far
   * apart.
   */
  public static final int ic_unchecked_checkbox = 0x7f070169;
  public static final int ic_vol_mute = 0x7f07016a;
  /**
   * The speaker entries show that a dark/light pair need not be adjacent. speaker_dark is
   * 0x7f07016b and speaker_light is 0x7f07016e, with the two speaker_group entries between them
   * because "speaker_g" sorts before "speaker_l".
   */
  public static final int ic_vol_type_speaker_dark = 0x7f07016b;
  public static final int ic_vol_type_speaker_group_dark = 0x7f07016c;
  public static final int ic_vol_type_speaker_group_light = 0x7f07016d;
  public static final int ic_vol_type_speaker_light = 0x7f07016e;
  public static final int ic_vol_type_tv_dark = 0x7f07016f;
  public static final int ic_vol_type_tv_light = 0x7f070170;
  public static final int ic_vol_unmute = 0x7f070171;
  /**
   * The _static variants sit between their dark and light siblings because "dark_static" sorts
   * right after "dark". This gives 0x7f070180, 0x7f070181, 0x7f070182 and 0x7f070183 in the order
   * listed.
   */
  public static final int mr_button_connected_dark = 0x7f07017c;
  public static final int mr_button_connected_light = 0x7f07017d;
  public static final int mr_button_connecting_dark = 0x7f07017e;
  public static final int mr_button_connecting_light = 0x7f07017f;
  public static final int mr_button_dark = 0x7f070180;
  public static final int mr_button_dark_static = 0x7f070181;
  public static final int mr_button_light = 0x7f070182;
  public static final int mr_button_light_static = 0x7f070183;
  /**
   * This field has no initializer here and is assigned once in the static block. Because it is not
   * a constant variable, it cannot be a switch case label, other classes read it at run time
   * instead of inlining it, and the first such read triggers initialization of this class. The
   * value it receives, 0x7f070184, still falls between 0x7f070183 above and 0x7f070185 below, so
   * the sorted order holds.
   */
  public static final int mr_cast_checkbox;
  public static final int mr_cast_group_seekbar_track = 0x7f070185;
  /**
   * This field is blank in the same way as mr_cast_checkbox. The static block gives it 0x7f070186,
   * which lies between the two seekbar track values 0x7f070185 and 0x7f070187 around it.
   */
  public static final int mr_cast_mute_button;
  public static final int mr_cast_route_seekbar_track = 0x7f070187;
  public static final int mr_cast_stop = 0x7f070188;
  public static final int mr_cast_thumb = 0x7f070189;
  public static final int mr_dialog_close_dark = 0x7f07018a;
  public static final int mr_dialog_close_light = 0x7f07018b;
  public static final int mr_dialog_material_background_dark = 0x7f07018c;
  public static final int mr_dialog_material_background_light = 0x7f07018d;
  /**
   * Both fields here are blank finals. The static block gives them 0x7f07018e and 0x7f07018f,
   * which fill the slots between 0x7f07018d above and 0x7f070190 below.
   */
  public static final int mr_group_collapse;
  public static final int mr_group_expand;
  public static final int mr_media_pause_dark = 0x7f070190;
  public static final int mr_media_pause_light = 0x7f070191;
  public static final int mr_media_play_dark = 0x7f070192;
  public static final int mr_media_play_light = 0x7f070193;
  public static final int mr_media_stop_dark = 0x7f070194;
  public static final int mr_media_stop_light = 0x7f070195;
  /**
   * The audiotrack pair ends the mr_ group at 0x7f070197. The notification entries that follow
   * start at 0x7f07019e, leaving a hole in between.
   */
  public static final int mr_vol_type_audiotrack_dark = 0x7f070196;
  public static final int mr_vol_type_audiotrack_light = 0x7f070197;
  /**
   * The notification entries run consecutively from 0x7f07019e to 0x7f0701a9.
   * notify_panel_notification_icon_bg comes last because "notify" sorts after "notifi".
   */
  public static final int notification_action_background = 0x7f07019e;
  public static final int notification_bg = 0x7f07019f;
  public static final int notification_bg_low = 0x7f0701a0;
  public static final int notification_bg_low_normal = 0x7f0701a1;
  public static final int notification_bg_low_pressed = 0x7f0701a2;
  public static final int notification_bg_normal = 0x7f0701a3;
  public static final int notification_bg_normal_pressed = 0x7f0701a4;
  public static final int notification_icon_background = 0x7f0701a5;
  public static final int notification_template_icon_bg = 0x7f0701a6;
  public static final int notification_template_icon_low_bg = 0x7f0701a7;
  public static final int notification_tile_bg = 0x7f0701a8;
  public static final int notify_panel_notification_icon_bg = 0x7f0701a9;
  /**
   * These two tooltip entries hold the highest values, 0x7f0701c2 and 0x7f0701c3, after a jump
   * from 0x7f0701a9.
   */
  public static final int tooltip_frame_dark = 0x7f0701c2;
  public static final int tooltip_frame_light = 0x7f0701c3;

  static {
    // Java requires each blank static final to be assigned exactly once before initialization
    // completes, so dropping or repeating any of these four lines is a compile error. The block
    // runs once, during class initialization. Until it finishes, these four fields read as 0,
    // while the constant fields already hold their values.
    mr_cast_checkbox = 0x7f070184;
    mr_cast_mute_button = 0x7f070186;
    // These two assignments must keep collapse one below expand, 0x7f07018e then 0x7f07018f. That
    // preserves the rising order, since "collapse" sorts before "expand".
    mr_group_collapse = 0x7f07018e;
    mr_group_expand = 0x7f07018f;
  }
}
