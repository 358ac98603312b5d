/*
 * Groups fixed int arrays, each followed by int constants that name positions within that array. A
 * caller reads an array's element at one of those positions by using the matching constant as its
 * index. The index constants are compile-time constants, so their values are copied into callers
 * when they compile, and a change here reaches a caller only once that caller is rebuilt. Many
 * arrays have no index constants, and several have gaps where a position has no constant.
 */
package app.resource;

/**
 * Styleable attribute arrays, each followed by the indices of attributes within it.
 */
public final class StyleableAttrs {

  /**
   * 29 elements, so positions 0 to 28 are valid; the index constants below cover only some of
   * them.
   */
  public static final int[] styleable01 = {
    2130903092, 2130903093, 2130903094, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144,
    2130903145, 2130903148, 2130903153, 2130903154, 2130903165, 2130903188, 2130903189, 2130903190,
    2130903191, 2130903192, 2130903198, 2130903203, 2130903276, 2130903287, 2130903301, 2130903306,
    2130903307, 2130903342, 2130903345, 2130903372, 2130903381
  };
  /**
   * Index constants must match positions in the array above, so inserting or removing an element
   * shifts every later position and needs the constants renumbered.
   */
  public static final int styleable01Index0 = 0;
  public static final int styleable01Index1 = 1;
  public static final int styleable01Index2 = 2;
  public static final int styleable01Index3 = 3;
  /**
   * Positions 4 to 6 and 8 have no constants here; an element can be present in the array without
   * being named.
   */
  public static final int styleable01Index7 = 7;
  public static final int styleable01Index9 = 9;
  public static final int styleable01Index10 = 10;
  public static final int styleable01Index13 = 13;
  public static final int styleable01Index15 = 15;
  public static final int styleable01Index17 = 17;
  public static final int styleable01Index20 = 20;
  public static final int styleable01Index22 = 22;
  public static final int styleable01Index25 = 25;
  public static final int styleable01Index26 = 26;
  public static final int styleable01Index27 = 27;
  /**
   * 28 is the last position of this 29-element array.
   */
  public static final int styleable01Index28 = 28;

  /**
   * A single-element array, whose only valid index is 0.
   */
  public static final int[] styleable02 = {
    16842931
  };
  public static final int styleable02Index0 = 0;

  /**
   * The only element differs from styleable02's, though both arrays have length one.
   */
  public static final int[] styleable03 = {
    16843071
  };
  public static final int styleable03Index0 = 0;

  /**
   * Empty, so any index, including 0, throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] styleable04 = {
  };

  /**
   * Its first two values also open styleable01; the arrays are separate objects, so editing one
   * does not change the other.
   */
  public static final int[] styleable05 = {
    2130903092, 2130903093, 2130903121, 2130903188, 2130903345, 2130903381
  };
  public static final int styleable05Index0 = 0;
  /**
   * Position 1 has no constant; constants run 0, then 2 to 5, where 5 is the last of six elements.
   */
  public static final int styleable05Index2 = 2;
  public static final int styleable05Index3 = 3;
  public static final int styleable05Index4 = 4;
  public static final int styleable05Index5 = 5;

  /**
   * This array and the next ones up to styleable10 have no index constants in this class.
   */
  public static final int[] styleable06 = {
    2130903168, 2130903199
  };

  public static final int[] styleable07 = {
    16842994, 2130903111, 2130903112, 2130903267, 2130903268, 2130903284, 2130903327, 2130903328
  };

  public static final int[] styleable08 = {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  public static final int[] styleable09 = {
    16842960, 16843161
  };

  public static final int[] styleable10 = {
    16843161, 16843849, 16843850, 16843851
  };

  /**
   * Four elements, with constants only for positions 1 to 3, so position 0 is unnamed.
   */
  public static final int[] styleable11 = {
    16843033, 2130903335, 2130903370, 2130903371
  };
  public static final int styleable11Index1 = 1;
  public static final int styleable11Index2 = 2;
  public static final int styleable11Index3 = 3;

  public static final int[] styleable12 = {
    16843074, 2130903367, 2130903368, 2130903369
  };

  /**
   * Seven elements, each with a constant from Index0 to Index6.
   */
  public static final int[] styleable13 = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  public static final int styleable13Index0 = 0;
  public static final int styleable13Index1 = 1;
  public static final int styleable13Index2 = 2;
  public static final int styleable13Index3 = 3;
  public static final int styleable13Index4 = 4;
  public static final int styleable13Index5 = 5;
  public static final int styleable13Index6 = 6;

  /**
   * Eleven elements; positions 0, 7 and 10 have no constant.
   */
  public static final int[] styleable14 = {
    16842804, 2130903087, 2130903088, 2130903089, 2130903090, 2130903091, 2130903174, 2130903176,
    2130903205, 2130903264, 2130903351
  };
  public static final int styleable14Index1 = 1;
  public static final int styleable14Index2 = 2;
  public static final int styleable14Index3 = 3;
  public static final int styleable14Index4 = 4;
  public static final int styleable14Index5 = 5;
  public static final int styleable14Index6 = 6;
  public static final int styleable14Index8 = 8;
  public static final int styleable14Index9 = 9;

  /**
   * The largest array here, with no index constants at all.
   */
  public static final int[] styleable15 = {
    16842839, 16842926, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046,
    2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903055,
    2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063,
    2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071,
    2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903086, 2130903104, 2130903105,
    2130903106, 2130903107, 2130903108, 2130903109, 2130903113, 2130903114, 2130903118, 2130903119,
    2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131, 2130903132,
    2130903133, 2130903134, 2130903146, 2130903150, 2130903151, 2130903152, 2130903155, 2130903157,
    2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903190, 2130903197, 2130903265,
    2130903266, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275,
    2130903297, 2130903298, 2130903299, 2130903300, 2130903302, 2130903310, 2130903311, 2130903312,
    2130903313, 2130903320, 2130903321, 2130903322, 2130903323, 2130903331, 2130903332, 2130903349,
    2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357, 2130903358, 2130903359,
    2130903360, 2130903361, 2130903382, 2130903383, 2130903384, 2130903385, 2130903391, 2130903393,
    2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401,
    2130903402
  };

  /**
   * A single element, reached with styleable16Index0.
   */
  public static final int[] styleable16 = {
    2130903080
  };
  public static final int styleable16Index0 = 0;

  /**
   * From here until styleable26, none of the arrays has index constants.
   */
  public static final int[] styleable17 = {
    16843173, 16843551, 2130903081
  };

  public static final int[] styleable18 = {
    16843015, 2130903115, 2130903116
  };

  public static final int[] styleable19 = {
    2130903204, 2130903338
  };

  public static final int[] styleable20 = {
    16842931, 2130903208, 2130903209, 2130903210, 2130903252, 2130903261, 2130903262
  };

  public static final int[] styleable21 = {
    2130903084, 2130903085, 2130903097, 2130903124, 2130903158, 2130903186, 2130903330, 2130903363
  };

  public static final int[] styleable22 = {
    2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182
  };

  public static final int[] styleable23 = {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130903175, 2130903183, 2130903184, 2130903185,
    2130903390
  };

  public static final int[] styleable24 = {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
    16844049, 16844050, 16844051
  };

  public static final int[] styleable25 = {
    16843173, 16844052
  };

  /**
   * Nine elements, each named by a constant from Index0 to Index8.
   */
  public static final int[] styleable26 = {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130903154, 2130903156, 2130903281, 2130903325
  };
  public static final int styleable26Index0 = 0;
  public static final int styleable26Index1 = 1;
  public static final int styleable26Index2 = 2;
  public static final int styleable26Index3 = 3;
  public static final int styleable26Index4 = 4;
  public static final int styleable26Index5 = 5;
  public static final int styleable26Index6 = 6;
  public static final int styleable26Index7 = 7;
  public static final int styleable26Index8 = 8;

  /**
   * Four elements with constants only for the first and the last, 0 and 3.
   */
  public static final int[] styleable27 = {
    16842931, 16842996, 16842997, 16843137
  };
  public static final int styleable27Index0 = 0;
  public static final int styleable27Index3 = 3;

  /**
   * Both positions of this two-element array are named.
   */
  public static final int[] styleable28 = {
    16843436, 16843437
  };
  public static final int styleable28Index0 = 0;
  public static final int styleable28Index1 = 1;

  /**
   * Six elements, each with its own constant.
   */
  public static final int[] styleable29 = {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };
  public static final int styleable29Index0 = 0;
  public static final int styleable29Index1 = 1;
  public static final int styleable29Index2 = 2;
  public static final int styleable29Index3 = 3;
  public static final int styleable29Index4 = 4;
  public static final int styleable29Index5 = 5;

  /**
   * 23 elements, each with a constant from Index0 to Index22; because this array has no gaps, a
   * constant's value always equals its suffix.
   */
  public static final int[] styleable30 = {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130903054, 2130903072, 2130903073, 2130903082, 2130903139,
    2130903194, 2130903195, 2130903288, 2130903324, 2130903386
  };
  public static final int styleable30Index0 = 0;
  public static final int styleable30Index1 = 1;
  public static final int styleable30Index2 = 2;
  public static final int styleable30Index3 = 3;
  public static final int styleable30Index4 = 4;
  public static final int styleable30Index5 = 5;
  public static final int styleable30Index6 = 6;
  public static final int styleable30Index7 = 7;
  public static final int styleable30Index8 = 8;
  public static final int styleable30Index9 = 9;
  public static final int styleable30Index10 = 10;
  public static final int styleable30Index11 = 11;
  public static final int styleable30Index12 = 12;
  public static final int styleable30Index13 = 13;
  public static final int styleable30Index14 = 14;
  public static final int styleable30Index15 = 15;
  public static final int styleable30Index16 = 16;
  public static final int styleable30Index17 = 17;
  public static final int styleable30Index18 = 18;
  public static final int styleable30Index19 = 19;
  public static final int styleable30Index20 = 20;
  public static final int styleable30Index21 = 21;
  public static final int styleable30Index22 = 22;

  /**
   * Nine elements, with constants only for positions 1, 5, 7 and 8.
   */
  public static final int[] styleable31 = {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903305, 2130903340
  };
  public static final int styleable31Index1 = 1;
  public static final int styleable31Index5 = 5;
  public static final int styleable31Index7 = 7;
  public static final int styleable31Index8 = 8;

  /**
   * Three elements; the middle one, position 1, has no constant.
   */
  public static final int[] styleable32 = {
    16843126, 16843465, 2130903292
  };
  public static final int styleable32Index0 = 0;
  public static final int styleable32Index2 = 2;

  /**
   * A single element with no index constant.
   */
  public static final int[] styleable33 = {
    2130903337
  };

  /**
   * Both elements are named.
   */
  public static final int[] styleable34 = {
    2130903293, 2130903296
  };
  public static final int styleable34Index0 = 0;
  public static final int styleable34Index1 = 1;

  /**
   * 17 elements, each named from Index0 to Index16.
   */
  public static final int[] styleable35 = {
    16842970, 16843039, 16843296, 16843364, 2130903120, 2130903135, 2130903149, 2130903187,
    2130903196, 2130903206, 2130903308, 2130903309, 2130903318, 2130903319, 2130903341, 2130903346,
    2130903392
  };
  public static final int styleable35Index0 = 0;
  public static final int styleable35Index1 = 1;
  public static final int styleable35Index2 = 2;
  public static final int styleable35Index3 = 3;
  public static final int styleable35Index4 = 4;
  public static final int styleable35Index5 = 5;
  public static final int styleable35Index6 = 6;
  public static final int styleable35Index7 = 7;
  public static final int styleable35Index8 = 8;
  public static final int styleable35Index9 = 9;
  public static final int styleable35Index10 = 10;
  public static final int styleable35Index11 = 11;
  public static final int styleable35Index12 = 12;
  public static final int styleable35Index13 = 13;
  public static final int styleable35Index14 = 14;
  public static final int styleable35Index15 = 15;
  public static final int styleable35Index16 = 16;

  /**
   * Five elements, each with its own constant.
   */
  public static final int[] styleable36 = {
    16842930, 16843126, 16843131, 16843362, 2130903301
  };
  public static final int styleable36Index0 = 0;
  public static final int styleable36Index1 = 1;
  public static final int styleable36Index2 = 2;
  public static final int styleable36Index3 = 3;
  public static final int styleable36Index4 = 4;

  /**
   * Holds the same six values, in the same order, as styleable08, yet is a separate array.
   */
  public static final int[] styleable37 = {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  /**
   * A single element whose value also appears in styleable09 and styleable10.
   */
  public static final int[] styleable38 = {
    16843161
  };

  /**
   * Fourteen elements with no index constants.
   */
  public static final int[] styleable39 = {
    16843044, 16843045, 16843074, 2130903326, 2130903333, 2130903347, 2130903348, 2130903350,
    2130903364, 2130903365, 2130903366, 2130903387, 2130903388, 2130903389
  };

  /**
   * Thirteen elements; only the first three and the last three positions have constants, so 3 to 9
   * are unnamed.
   */
  public static final int[] styleable40 = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 2130903176, 2130903351
  };
  public static final int styleable40Index0 = 0;
  public static final int styleable40Index1 = 1;
  public static final int styleable40Index2 = 2;
  public static final int styleable40Index10 = 10;
  public static final int styleable40Index11 = 11;
  public static final int styleable40Index12 = 12;

  /**
   * 29 elements; every position except 1 has a constant, up to Index28 for the last.
   */
  public static final int[] styleable41 = {
    16842927, 16843072, 2130903110, 2130903122, 2130903123, 2130903140, 2130903141, 2130903142,
    2130903143, 2130903144, 2130903145, 2130903276, 2130903277, 2130903279, 2130903285, 2130903286,
    2130903301, 2130903342, 2130903343, 2130903344, 2130903372, 2130903373, 2130903374, 2130903375,
    2130903376, 2130903377, 2130903378, 2130903379, 2130903380
  };
  public static final int styleable41Index0 = 0;
  public static final int styleable41Index2 = 2;
  public static final int styleable41Index3 = 3;
  public static final int styleable41Index4 = 4;
  public static final int styleable41Index5 = 5;
  public static final int styleable41Index6 = 6;
  public static final int styleable41Index7 = 7;
  public static final int styleable41Index8 = 8;
  public static final int styleable41Index9 = 9;
  public static final int styleable41Index10 = 10;
  public static final int styleable41Index11 = 11;
  public static final int styleable41Index12 = 12;
  public static final int styleable41Index13 = 13;
  public static final int styleable41Index14 = 14;
  public static final int styleable41Index15 = 15;
  public static final int styleable41Index16 = 16;
  public static final int styleable41Index17 = 17;
  public static final int styleable41Index18 = 18;
  public static final int styleable41Index19 = 19;
  public static final int styleable41Index20 = 20;
  public static final int styleable41Index21 = 21;
  public static final int styleable41Index22 = 22;
  public static final int styleable41Index23 = 23;
  public static final int styleable41Index24 = 24;
  public static final int styleable41Index25 = 25;
  public static final int styleable41Index26 = 26;
  public static final int styleable41Index27 = 27;
  public static final int styleable41Index28 = 28;

  /**
   * Five elements with no index constants.
   */
  public static final int[] styleable42 = {
    16842752, 16842970, 2130903294, 2130903295, 2130903362
  };

  /**
   * Three elements, each named from Index0 to Index2.
   */
  public static final int[] styleable43 = {
    16842964, 2130903095, 2130903096
  };
  public static final int styleable43Index0 = 0;
  public static final int styleable43Index1 = 1;
  public static final int styleable43Index2 = 2;

  /**
   * Three elements, each with its own constant; like every array here, it is a public static final
   * reference that a caller indexes directly.
   */
  public static final int[] styleable44 = {
    16842960, 16842994, 16842995
  };
  public static final int styleable44Index0 = 0;
  public static final int styleable44Index1 = 1;
  public static final int styleable44Index2 = 2;

}
