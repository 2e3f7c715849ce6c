package ru.jalvitec.megapolis;

public final class R {
  private R() {}

  public static final class drawable {
    public static int app_icon_v2 = 2130968576;
    public static int canonical_board = 2130968577;
    public static int card_conversation_v2 = 2130968578;
    public static int cards_paths_01_v2 = 2130968579;
    public static int cards_paths_02_v2 = 2130968580;
    public static int cards_paths_03_v2 = 2130968581;
    public static int cards_paths_04_v2 = 2130968582;
    public static int dream_cover_v2 = 2130968583;
    public static int dream_encounter_v2 = 2130968584;
    public static int dream_gate_v2 = 2130968585;
    public static int dream_return_v2 = 2130968586;
    public static int game_objects_v2 = 2130968587;
    public static int god_aphrodite_crossroads = 2130968588;
    public static int god_aphrodite_objection = 2130968589;
    public static int god_aphrodite_price = 2130968590;
    public static int god_aphrodite_reversal = 2130968591;
    public static int god_aphrodite_view = 2130968592;
    public static int god_apollo_crossroads = 2130968593;
    public static int god_apollo_objection = 2130968594;
    public static int god_apollo_price = 2130968595;
    public static int god_apollo_reversal = 2130968596;
    public static int god_apollo_view = 2130968597;
    public static int god_ares_crossroads = 2130968598;
    public static int god_ares_objection = 2130968599;
    public static int god_ares_price = 2130968600;
    public static int god_ares_reversal = 2130968601;
    public static int god_ares_view = 2130968602;
    public static int god_artemis_crossroads = 2130968603;
    public static int god_artemis_objection = 2130968604;
    public static int god_artemis_price = 2130968605;
    public static int god_artemis_reversal = 2130968606;
    public static int god_artemis_view = 2130968607;
    public static int god_athena_crossroads = 2130968608;
    public static int god_athena_objection = 2130968609;
    public static int god_athena_price = 2130968610;
    public static int god_athena_reversal = 2130968611;
    public static int god_athena_view = 2130968612;
    public static int god_demeter_crossroads = 2130968613;
    public static int god_demeter_objection = 2130968614;
    public static int god_demeter_price = 2130968615;
    public static int god_demeter_reversal = 2130968616;
    public static int god_demeter_view = 2130968617;
    public static int god_dionysus_crossroads = 2130968618;
    public static int god_dionysus_objection = 2130968619;
    public static int god_dionysus_price = 2130968620;
    public static int god_dionysus_reversal = 2130968621;
    public static int god_dionysus_view = 2130968622;
    public static int god_hades_crossroads = 2130968623;
    public static int god_hades_objection = 2130968624;
    public static int god_hades_price = 2130968625;
    public static int god_hades_reversal = 2130968626;
    public static int god_hades_view = 2130968627;
    public static int god_hecate_crossroads = 2130968628;
    public static int god_hecate_objection = 2130968629;
    public static int god_hecate_price = 2130968630;
    public static int god_hecate_reversal = 2130968631;
    public static int god_hecate_view = 2130968632;
    public static int god_hephaestus_crossroads = 2130968633;
    public static int god_hephaestus_objection = 2130968634;
    public static int god_hephaestus_price = 2130968635;
    public static int god_hephaestus_reversal = 2130968636;
    public static int god_hephaestus_view = 2130968637;
    public static int god_hera_crossroads = 2130968638;
    public static int god_hera_objection = 2130968639;
    public static int god_hera_price = 2130968640;
    public static int god_hera_reversal = 2130968641;
    public static int god_hera_view = 2130968642;
    public static int god_hermes_crossroads = 2130968643;
    public static int god_hermes_objection = 2130968644;
    public static int god_hermes_price = 2130968645;
    public static int god_hermes_reversal = 2130968646;
    public static int god_hermes_view = 2130968647;
    public static int god_hestia_crossroads = 2130968648;
    public static int god_hestia_objection = 2130968649;
    public static int god_hestia_price = 2130968650;
    public static int god_hestia_reversal = 2130968651;
    public static int god_hestia_view = 2130968652;
    public static int god_persephone_crossroads = 2130968653;
    public static int god_persephone_objection = 2130968654;
    public static int god_persephone_price = 2130968655;
    public static int god_persephone_reversal = 2130968656;
    public static int god_persephone_view = 2130968657;
    public static int god_poseidon_crossroads = 2130968658;
    public static int god_poseidon_objection = 2130968659;
    public static int god_poseidon_price = 2130968660;
    public static int god_poseidon_reversal = 2130968661;
    public static int god_poseidon_view = 2130968662;
    public static int god_zeus_crossroads = 2130968663;
    public static int god_zeus_objection = 2130968664;
    public static int god_zeus_price = 2130968665;
    public static int god_zeus_reversal = 2130968666;
    public static int god_zeus_view = 2130968667;
    public static int station_01_v2 = 2130968687;
    public static int station_02_v2 = 2130968688;
    public static int station_03_v2 = 2130968689;
    public static int station_04_v2 = 2130968690;
    public static int station_05_v2 = 2130968691;
    public static int station_06_v2 = 2130968692;
    public static int station_07_v2 = 2130968693;
    public static int station_08_v2 = 2130968694;
    public static int station_09_v2 = 2130968695;
    public static int station_10_v2 = 2130968696;
    public static int station_11_v2 = 2130968697;
    public static int station_14_v2 = 2130968698;
    public static int train_atlas_v2 = 2130968699;

    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131230721;

    private string() {}
  }

  public static final class style {
    public static int Theme_Megapolis = 2131296264;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131427328;
    public static int data_extraction_rules = 2131427329;

    private xml() {}
  }
}
