/**
 * Constant tables: resource paths for logos and music, groups of indices into musicPaths, and
 * numeric id lists for menus, options, ratings, results and items. The track groups split
 * musicPaths by position: 0 to 4, 5 to 9, 10 to 14, and all fifteen.
 */
public interface TileIds {

     String logoPaths[] = {
        "/einstein_logo.png",
        "/disney_logo.png",
    };

     /**
      * The track groups refer to entries by position, so inserting or reordering a path shifts
      * what every group plays.
      */
     String musicPaths[] = {
        "/chillout_goldstar",
        "/chillout_heart_of_stone",
        "/chillout_moreofyou",
        "/chillout_ruby",
        "/chillout_stappato",
        "/classical_ghost",
        "/classical_julia",
        "/classical_smitty_the_great",
        "/classical_the_wind_tells_me",
        "/classical_tokyosun",
        "/retro_freguenz",
        "/retro_gadget",
        "/retro_mindkiller",
        "/retro_mindswitcher",
        "/retro_stupido",
    };

    // audio track index groups
     int[] classicalTracks = {5,6,7,8,9};
     int[] chilloutTracks = {0,1,2,3,4};
     int[] retroTracks = {10,11,12,13,14};
     int[] allTracks = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14};

     int[][] stageBackgrounds = {{2}, {0}, {1}, {3}};

     int[] goodResultAnims = {9, 8, 2};
     int[] poorResultAnims = {3, 7};
     int[] keyboardRowLengths = {9, 9, 9};
     /**
      * The Demo variants replace the first id with two others. The Links variants add 131074 and
      * 131075 between 131073 and 131076.
      */
     int[] mainMenuIds = {131070, 131071, 131072, 131073, 131076, 131077};
     int[] mainMenuIdsDemo = {1179631, 1179630, 131071, 131072, 131073, 131076, 131077};
     int[] mainMenuIdsLinks = {131070, 131071, 131072, 131073, 131074, 131075, 131076, 131077};
     int[] mainMenuIdsDemoLinks = {1179631, 1179630, 131071, 131072, 131073, 131074, 131075, 131076, 131077};

     int[] musicStyleIds = {524294, 524295, 524296, 524297, 524298, 524299};
     int[] statLabelIds = {65544, 65545, 65546, 65547};
     int[] slotMenuIds = {524281, 524282, 524283, 524284, 524285, 524286};
     /**
      * This holds the first two and last two ids of slotMenuIds.
      */
     int[] slotMenuIdsLong = {524281, 524282, 524285, 524286};
     int[] optionIds = {196605, 196609, 196610};
     /**
      * These are the first two ids of optionIds.
      */
     int[] optionIdsShort = {196605, 196609};
     int[] ratingNameIds = {1245165, 1245166, 1245167, 1245168, 1245169, 1245170};
     /**
      * The six praise arrays hold three consecutive ids each, running 458745 to 458762. The two
      * result-line arrays continue the sequence from 458763 to 458777.
      */
     int[] ratingPraiseIds0 = {458745, 458746, 458747};
     int[] ratingPraiseIds1 = {458748, 458749, 458750};
     int[] ratingPraiseIds2 = {458751, 458752, 458753};
     int[] ratingPraiseIds3 = {458754, 458755, 458756};
     int[] ratingPraiseIds4 = {458757, 458758, 458759};
     int[] ratingPraiseIds5 = {458760, 458761, 458762};
     int[] resultSecondLineIds = {458763, 458764, 458765};
     int[] resultThirdLineIds = {458766, 458767, 458768, 458769, 458770, 458771, 458772, 458773, 458774, 458775, 458776, 458777};
     int[] hintTextIds = {393219, 393220, 393221};

     /**
      * itemNameIds and itemInfoIds are parallel, with 51 entries each and zeros at the same
      * indices. Each nonzero info id is the name id plus 65535, for example 851962 and 917497.
      * Index 2 and index 41 repeat the same id.
      */
     int[] itemNameIds = {851962, 851955, 851965, 851956, 0, 851979, 851983, 851982, 0, 851967, 851974, 0, 0, 851968, 851972, 851970, 851957, 851958, 851980, 851984, 851975, 851961, 0, 851964, 851959, 851977, 851966, 851973, 851971, 851978, 851960, 0, 851981, 851969, 851976, 851963, 0, 0, 0, 0, 0, 851965, 0, 0, 327675, 327676, 327677, 327678, 327680, 327679, 327681};
     int[] itemInfoIds = {917497, 917490, 917500, 917491, 0, 917514, 917518, 917517, 0, 917502, 917509, 0, 0, 917503, 917507, 917505, 917492, 917493, 917515, 917519, 917510, 917496, 0, 917499, 917494, 917512, 917501, 917508, 917506, 917513, 917495, 0, 917516, 917504, 917511, 917498, 0, 0, 0, 0, 0, 917500, 0, 0, 393210, 393211, 393212, 393213, 393215, 393214, 393216};
}
