/*
 * Holds a fixed table of named int constants and int arrays, with no methods, no instance state
 * and no logic of its own. The ATTR_ fields are small non-negative values from 0x0 to 0x49, and
 * many of them repeat under different names. Each STYLEABLE_ field is an int array whose entries
 * fall in two bands, around 16.84 million and around 2.13 billion, both far below
 * Integer.MAX_VALUE. Within every array the entries are in strictly increasing order. The ATTR_
 * values are compile-time constants that are copied into any class reading them, while the arrays
 * are built once, when this class is initialized.
 */
package unnamed;

/**
 * Declared final and holding only static fields, so callers reach everything through the class
 * name. No constructor is declared, so the compiler supplies a public no-argument one, but an
 * instance would carry no state. Loading the class runs the array initializers below in source
 * order and allocates each array once. The int constants need no initialization step, because
 * their values are fixed when the code is compiled.
 */
public final class ResourceIds {
  /**
   * ATTR_G through ATTR_Z form one unbroken run from 0x0 to 0x13: twenty values, each one above
   * the one before (G=0, H=1, ..., Z=19). These are static final ints with constant initializers,
   * so javac copies the literal into every class that reads them. Changing a value here therefore
   * does not reach callers that are already compiled until they are recompiled as well.
   */
  public static final int ATTR_G = 0x0;
  public static final int ATTR_H = 0x1;
  public static final int ATTR_I = 0x2;
  public static final int ATTR_J = 0x3;
  public static final int ATTR_K = 0x4;
  public static final int ATTR_L = 0x5;
  public static final int ATTR_M = 0x6;
  public static final int ATTR_N = 0x7;
  public static final int ATTR_O = 0x8;
  public static final int ATTR_P = 0x9;
  public static final int ATTR_Q = 0xa;
  public static final int ATTR_R = 0xb;
  public static final int ATTR_S = 0xc;
  public static final int ATTR_T = 0xd;
  public static final int ATTR_U = 0xe;
  public static final int ATTR_V = 0xf;
  public static final int ATTR_W = 0x10;
  public static final int ATTR_X = 0x11;
  public static final int ATTR_Y = 0x12;
  public static final int ATTR_Z = 0x13;
  /**
   * From here on the fields are ordered by name, not by value, and values repeat freely. ATTR_A0
   * is 0x7, the same as ATTR_N, and more than thirty names hold 0x0. Comparing two of these values
   * cannot tell the names apart, and a switch whose case labels include two equal constants would
   * not compile.
   */
  public static final int ATTR_A0 = 0x7;
  /**
   * The upper-case names ending in 1 start here: A1 is 0x1f and each letter adds one up to G1 at
   * 0x25. H1 then jumps to 0x27, so no name in this run holds 0x26, and I1 and J1 follow at 0x28
   * and 0x29. M1, N1 and O1 later restart at 0x0, and Q1, T1 and X1 each restart at 0x0 again.
   */
  public static final int ATTR_A1 = 0x1f;
  /**
   * A3 through Q3 rise by one per letter, from 0x0 to 0x10 (17 names). R3 is then 0x13, skipping
   * 0x11 and 0x12, and S3 and T3 continue to 0x15. V3 opens a new run at 0x0 that ends at Y3 with
   * 0x3.
   */
  public static final int ATTR_A3 = 0x0;
  /**
   * A4, B4 and C4 hold 0x5 to 0x7, then D4 and E4 jump to 0xb and 0xc. G4 through K4 restart at
   * 0x0 and reach 0x4. L4 resumes at 0x6, leaving out 0x5, and runs to P4 at 0xa. T4/U4 and W4/X4
   * are each the pair 0x0, 0x1.
   */
  public static final int ATTR_A4 = 0x5;
  /**
   * A6 through D6 hold 0x6 to 0x9. The upper-case names ending in 6 restart at M6 with 0x0 (M6,
   * N6, O6 give 0x0 to 0x2) and again at Q6, which climbs by one to Z6 at 0x9.
   */
  public static final int ATTR_A6 = 0x6;
  /**
   * A7, B7 and C7 hold 0x8 to 0xa. D7 and E7 then step by two, to 0xc and 0xe, so 0xb and 0xd are
   * not held by this short run.
   */
  public static final int ATTR_A7 = 0x8;
  /**
   * A8 continues the run that ATTR_a8 starts at 0x12: each lower-case name ending in 8 adds one up
   * to z8 at 0x2b, and A8 picks up at 0x2c. The count goes on through R8 at 0x3d. S8 then jumps to
   * 0x40, leaving 0x3e and 0x3f unused by the run, and the climb resumes through Z8 at 0x47,
   * ATTR_a9 at 0x48 and ATTR_b9 at 0x49, the largest ATTR_ value in the class.
   */
  public static final int ATTR_A8 = 0x2c;
  public static final int ATTR_B0 = 0x8;
  public static final int ATTR_B1 = 0x20;
  public static final int ATTR_B3 = 0x1;
  public static final int ATTR_B4 = 0x6;
  public static final int ATTR_B6 = 0x7;
  public static final int ATTR_B7 = 0x9;
  public static final int ATTR_B8 = 0x2d;
  public static final int ATTR_C0 = 0x9;
  public static final int ATTR_C1 = 0x21;
  public static final int ATTR_C3 = 0x2;
  public static final int ATTR_C4 = 0x7;
  public static final int ATTR_C6 = 0x8;
  public static final int ATTR_C7 = 0xa;
  public static final int ATTR_C8 = 0x2e;
  public static final int ATTR_D0 = 0xa;
  public static final int ATTR_D1 = 0x22;
  public static final int ATTR_D3 = 0x3;
  public static final int ATTR_D4 = 0xb;
  public static final int ATTR_D6 = 0x9;
  public static final int ATTR_D7 = 0xc;
  public static final int ATTR_D8 = 0x2f;
  public static final int ATTR_E0 = 0xb;
  public static final int ATTR_E1 = 0x23;
  public static final int ATTR_E3 = 0x4;
  public static final int ATTR_E4 = 0xc;
  public static final int ATTR_E7 = 0xe;
  public static final int ATTR_E8 = 0x30;
  public static final int ATTR_F0 = 0xc;
  public static final int ATTR_F1 = 0x24;
  public static final int ATTR_F3 = 0x5;
  public static final int ATTR_F8 = 0x31;
  public static final int ATTR_G0 = 0xd;
  public static final int ATTR_G1 = 0x25;
  public static final int ATTR_G3 = 0x6;
  /**
   * G4 and G7 are both 0x0, and I7 is also 0x0. J7 through Z7 then climb by one, from 0x1 to 0x11
   * (17 letters).
   */
  public static final int ATTR_G4 = 0x0;
  public static final int ATTR_G7 = 0x0;
  public static final int ATTR_G8 = 0x32;
  public static final int ATTR_H0 = 0xe;
  public static final int ATTR_H1 = 0x27;
  public static final int ATTR_H3 = 0x7;
  public static final int ATTR_H4 = 0x1;
  /**
   * H5 and N5 both hold 0x0. R5 starts another run at 0x0 that climbs by one per letter to Z5 at
   * 0x8.
   */
  public static final int ATTR_H5 = 0x0;
  public static final int ATTR_H8 = 0x33;
  public static final int ATTR_I0 = 0xf;
  public static final int ATTR_I1 = 0x28;
  public static final int ATTR_I3 = 0x8;
  public static final int ATTR_I4 = 0x2;
  public static final int ATTR_I7 = 0x0;
  public static final int ATTR_I8 = 0x34;
  public static final int ATTR_J0 = 0x10;
  public static final int ATTR_J1 = 0x29;
  public static final int ATTR_J3 = 0x9;
  public static final int ATTR_J4 = 0x3;
  public static final int ATTR_J7 = 0x1;
  public static final int ATTR_J8 = 0x35;
  public static final int ATTR_K0 = 0x11;
  public static final int ATTR_K3 = 0xa;
  public static final int ATTR_K4 = 0x4;
  public static final int ATTR_K7 = 0x2;
  public static final int ATTR_K8 = 0x36;
  public static final int ATTR_L0 = 0x12;
  /**
   * L2 and M2 are 0x0 and 0x1. P2 is 0x0 again, and U2, V2 and W2 give 0x0 to 0x2. The lower-case
   * run that starts at ATTR_a2 continues from 0x3.
   */
  public static final int ATTR_L2 = 0x0;
  public static final int ATTR_L3 = 0xb;
  public static final int ATTR_L4 = 0x6;
  public static final int ATTR_L7 = 0x3;
  public static final int ATTR_L8 = 0x37;
  public static final int ATTR_M0 = 0x13;
  public static final int ATTR_M1 = 0x0;
  public static final int ATTR_M2 = 0x1;
  public static final int ATTR_M3 = 0xc;
  public static final int ATTR_M4 = 0x7;
  public static final int ATTR_M6 = 0x0;
  public static final int ATTR_M7 = 0x4;
  public static final int ATTR_M8 = 0x38;
  public static final int ATTR_N0 = 0x14;
  public static final int ATTR_N1 = 0x1;
  public static final int ATTR_N3 = 0xd;
  public static final int ATTR_N4 = 0x8;
  public static final int ATTR_N5 = 0x0;
  public static final int ATTR_N6 = 0x1;
  public static final int ATTR_N7 = 0x5;
  public static final int ATTR_N8 = 0x39;
  public static final int ATTR_O0 = 0x15;
  public static final int ATTR_O1 = 0x2;
  public static final int ATTR_O3 = 0xe;
  public static final int ATTR_O4 = 0x9;
  public static final int ATTR_O6 = 0x2;
  public static final int ATTR_O7 = 0x6;
  public static final int ATTR_O8 = 0x3a;
  /**
   * The upper-case names ending in 0 run from A0 at 0x7 through O0 at 0x15, one per letter. P0
   * then jumps to 0x17, so this run never holds 0x16. The next such name, T0, drops back to 0x3.
   */
  public static final int ATTR_P0 = 0x17;
  public static final int ATTR_P2 = 0x0;
  public static final int ATTR_P3 = 0xf;
  public static final int ATTR_P4 = 0xa;
  public static final int ATTR_P7 = 0x7;
  public static final int ATTR_P8 = 0x3b;
  public static final int ATTR_Q1 = 0x0;
  public static final int ATTR_Q3 = 0x10;
  public static final int ATTR_Q6 = 0x0;
  public static final int ATTR_Q7 = 0x8;
  public static final int ATTR_Q8 = 0x3c;
  public static final int ATTR_R1 = 0x1;
  public static final int ATTR_R3 = 0x13;
  public static final int ATTR_R5 = 0x0;
  public static final int ATTR_R6 = 0x1;
  public static final int ATTR_R7 = 0x9;
  public static final int ATTR_R8 = 0x3d;
  public static final int ATTR_S3 = 0x14;
  public static final int ATTR_S5 = 0x1;
  public static final int ATTR_S6 = 0x2;
  public static final int ATTR_S7 = 0xa;
  public static final int ATTR_S8 = 0x40;
  public static final int ATTR_T0 = 0x3;
  public static final int ATTR_T1 = 0x0;
  public static final int ATTR_T3 = 0x15;
  public static final int ATTR_T4 = 0x0;
  public static final int ATTR_T5 = 0x2;
  public static final int ATTR_T6 = 0x3;
  public static final int ATTR_T7 = 0xb;
  public static final int ATTR_T8 = 0x41;
  public static final int ATTR_U1 = 0x1;
  public static final int ATTR_U2 = 0x0;
  public static final int ATTR_U4 = 0x1;
  public static final int ATTR_U5 = 0x3;
  public static final int ATTR_U6 = 0x4;
  public static final int ATTR_U7 = 0xc;
  public static final int ATTR_U8 = 0x42;
  public static final int ATTR_V1 = 0x2;
  public static final int ATTR_V2 = 0x1;
  public static final int ATTR_V3 = 0x0;
  public static final int ATTR_V5 = 0x4;
  public static final int ATTR_V6 = 0x5;
  public static final int ATTR_V7 = 0xd;
  public static final int ATTR_V8 = 0x43;
  /**
   * W0 and X0 are 0x0 and 0x1. Y0 is then 0x3, leaving 0x2 out of this short run, and Z0 is 0x4.
   */
  public static final int ATTR_W0 = 0x0;
  public static final int ATTR_W2 = 0x2;
  public static final int ATTR_W3 = 0x1;
  public static final int ATTR_W4 = 0x0;
  public static final int ATTR_W5 = 0x5;
  public static final int ATTR_W6 = 0x6;
  public static final int ATTR_W7 = 0xe;
  public static final int ATTR_W8 = 0x44;
  public static final int ATTR_X0 = 0x1;
  public static final int ATTR_X1 = 0x0;
  public static final int ATTR_X3 = 0x2;
  public static final int ATTR_X4 = 0x1;
  public static final int ATTR_X5 = 0x6;
  public static final int ATTR_X6 = 0x7;
  public static final int ATTR_X7 = 0xf;
  public static final int ATTR_X8 = 0x45;
  public static final int ATTR_Y0 = 0x3;
  public static final int ATTR_Y1 = 0x1;
  public static final int ATTR_Y3 = 0x3;
  public static final int ATTR_Y5 = 0x7;
  public static final int ATTR_Y6 = 0x8;
  public static final int ATTR_Y7 = 0x10;
  public static final int ATTR_Y8 = 0x46;
  public static final int ATTR_Z0 = 0x4;
  public static final int ATTR_Z1 = 0x2;
  public static final int ATTR_Z5 = 0x8;
  public static final int ATTR_Z6 = 0x9;
  public static final int ATTR_Z7 = 0x11;
  public static final int ATTR_Z8 = 0x47;
  /**
   * a0 through g0 rise by one from 0x14 to 0x1a. The same span is partly held by N0 and O0 above,
   * so a shared value does not come from a shared naming pattern.
   */
  public static final int ATTR_a0 = 0x14;
  /**
   * a1 through z1 rise by one per letter from 0x5 to 0x1e (0x5 + 25). ATTR_A1 at 0x1f continues
   * that count numerically, even though it sits far earlier in the source, so reading the file
   * from top to bottom hides the sequence.
   */
  public static final int ATTR_a1 = 0x5;
  /**
   * a2 through u2 climb by one from 0x3 to 0x17 without a gap, continuing the 0x0 to 0x2 held by
   * U2, V2 and W2. Later, w2 and x2 restart at 0x0.
   */
  public static final int ATTR_a2 = 0x3;
  /**
   * a4 through e4 give 0x1 to 0x5. f4 skips to 0x7, and g4 through i4 continue to 0xa. k4 restarts
   * at 0x0 and counts up to t4 at 0x9, then v4 restarts once more and z4 ends at 0x4.
   */
  public static final int ATTR_a4 = 0x1;
  /**
   * The lower-case names ending in 5 restart at 0x0 three times, at a5, e5 and j5, and each run
   * climbs by one. The a5 and e5 runs stop at 0x2, and the j5 run ends at n5 with 0x4.
   */
  public static final int ATTR_a5 = 0x0;
  /**
   * a6 is 0x9. c6 restarts at 0x0 and climbs through i6 at 0x6, then j6 jumps to 0x9 and k6 to
   * 0xa, so 0x7 and 0x8 are skipped in that run. m6 through q6 hold 0x2 to 0x6, and u6 restarts at
   * 0x0 and ends at z6 with 0x5.
   */
  public static final int ATTR_a6 = 0x9;
  /**
   * a7 through q7 climb from 0xa to 0x1a, one per letter, and overlap the values 0xa to 0x11 held
   * by S7 to Z7. s7 then restarts at 0x0 and runs to z7 at 0x7.
   */
  public static final int ATTR_a7 = 0xa;
  /**
   * a8 opens the longest unbroken climb in the class. Each lower-case name ending in 8 adds one,
   * so z8 = 0x12 + 25 = 0x2b, and the upper-case A8 continues at 0x2c.
   */
  public static final int ATTR_a8 = 0x12;
  public static final int ATTR_a9 = 0x48;
  public static final int ATTR_b0 = 0x15;
  public static final int ATTR_b1 = 0x6;
  public static final int ATTR_b2 = 0x4;
  public static final int ATTR_b4 = 0x2;
  public static final int ATTR_b5 = 0x1;
  public static final int ATTR_b7 = 0xb;
  public static final int ATTR_b8 = 0x13;
  public static final int ATTR_b9 = 0x49;
  public static final int ATTR_c0 = 0x16;
  public static final int ATTR_c1 = 0x7;
  public static final int ATTR_c2 = 0x5;
  public static final int ATTR_c4 = 0x3;
  public static final int ATTR_c5 = 0x2;
  public static final int ATTR_c6 = 0x0;
  public static final int ATTR_c7 = 0xc;
  public static final int ATTR_c8 = 0x14;
  public static final int ATTR_d0 = 0x17;
  public static final int ATTR_d1 = 0x8;
  public static final int ATTR_d2 = 0x6;
  public static final int ATTR_d4 = 0x4;
  public static final int ATTR_d6 = 0x1;
  public static final int ATTR_d7 = 0xd;
  public static final int ATTR_d8 = 0x15;
  /**
   * d9, e9 and f9 hold 0x0 to 0x2, while a9 and b9 sit at the top end with 0x48 and 0x49. The
   * trailing 9 does not mark a single range of values.
   */
  public static final int ATTR_d9 = 0x0;
  public static final int ATTR_e0 = 0x18;
  public static final int ATTR_e1 = 0x9;
  public static final int ATTR_e2 = 0x7;
  public static final int ATTR_e4 = 0x5;
  public static final int ATTR_e5 = 0x0;
  public static final int ATTR_e6 = 0x2;
  public static final int ATTR_e7 = 0xe;
  public static final int ATTR_e8 = 0x16;
  public static final int ATTR_e9 = 0x1;
  public static final int ATTR_f0 = 0x19;
  public static final int ATTR_f1 = 0xa;
  public static final int ATTR_f2 = 0x8;
  public static final int ATTR_f4 = 0x7;
  public static final int ATTR_f5 = 0x1;
  public static final int ATTR_f6 = 0x3;
  public static final int ATTR_f7 = 0xf;
  public static final int ATTR_f8 = 0x17;
  public static final int ATTR_f9 = 0x2;
  public static final int ATTR_g0 = 0x1a;
  public static final int ATTR_g1 = 0xb;
  public static final int ATTR_g2 = 0x9;
  public static final int ATTR_g4 = 0x8;
  public static final int ATTR_g5 = 0x2;
  public static final int ATTR_g6 = 0x4;
  public static final int ATTR_g7 = 0x10;
  public static final int ATTR_g8 = 0x18;
  public static final int ATTR_h1 = 0xc;
  public static final int ATTR_h2 = 0xa;
  public static final int ATTR_h4 = 0x9;
  public static final int ATTR_h6 = 0x5;
  public static final int ATTR_h7 = 0x11;
  public static final int ATTR_h8 = 0x19;
  /**
   * i0 through p0 climb from 0x1 to 0x8. t0 then restarts at 0x0 and runs by one to z0 at 0x6.
   */
  public static final int ATTR_i0 = 0x1;
  public static final int ATTR_i1 = 0xd;
  public static final int ATTR_i2 = 0xb;
  public static final int ATTR_i4 = 0xa;
  public static final int ATTR_i6 = 0x6;
  public static final int ATTR_i7 = 0x12;
  public static final int ATTR_i8 = 0x1a;
  public static final int ATTR_j0 = 0x2;
  public static final int ATTR_j1 = 0xe;
  public static final int ATTR_j2 = 0xc;
  public static final int ATTR_j5 = 0x0;
  public static final int ATTR_j6 = 0x9;
  public static final int ATTR_j7 = 0x13;
  public static final int ATTR_j8 = 0x1b;
  public static final int ATTR_k0 = 0x3;
  public static final int ATTR_k1 = 0xf;
  public static final int ATTR_k2 = 0xd;
  public static final int ATTR_k4 = 0x0;
  public static final int ATTR_k5 = 0x1;
  public static final int ATTR_k6 = 0xa;
  public static final int ATTR_k7 = 0x14;
  public static final int ATTR_k8 = 0x1c;
  /**
   * The single-letter lower-case names l through t count from 0x0 to 0x8. w, x and y count from
   * 0x0 to 0x2 again.
   */
  public static final int ATTR_l = 0x0;
  public static final int ATTR_l0 = 0x4;
  public static final int ATTR_l1 = 0x10;
  public static final int ATTR_l2 = 0xe;
  public static final int ATTR_l4 = 0x1;
  public static final int ATTR_l5 = 0x2;
  public static final int ATTR_l7 = 0x15;
  public static final int ATTR_l8 = 0x1d;
  public static final int ATTR_m = 0x1;
  public static final int ATTR_m0 = 0x5;
  public static final int ATTR_m1 = 0x11;
  public static final int ATTR_m2 = 0xf;
  /**
   * m3 and n3 are 0x0 and 0x1. s3 restarts at 0x0, and the run ends at y3 with 0x6.
   */
  public static final int ATTR_m3 = 0x0;
  public static final int ATTR_m4 = 0x2;
  public static final int ATTR_m5 = 0x3;
  public static final int ATTR_m6 = 0x2;
  public static final int ATTR_m7 = 0x16;
  public static final int ATTR_m8 = 0x1e;
  public static final int ATTR_n = 0x2;
  public static final int ATTR_n0 = 0x6;
  public static final int ATTR_n1 = 0x12;
  public static final int ATTR_n2 = 0x10;
  public static final int ATTR_n3 = 0x1;
  public static final int ATTR_n4 = 0x3;
  public static final int ATTR_n5 = 0x4;
  public static final int ATTR_n6 = 0x3;
  public static final int ATTR_n7 = 0x17;
  public static final int ATTR_n8 = 0x1f;
  public static final int ATTR_o = 0x3;
  public static final int ATTR_o0 = 0x7;
  public static final int ATTR_o1 = 0x13;
  public static final int ATTR_o2 = 0x11;
  public static final int ATTR_o4 = 0x4;
  public static final int ATTR_o6 = 0x4;
  public static final int ATTR_o7 = 0x18;
  public static final int ATTR_o8 = 0x20;
  public static final int ATTR_p = 0x4;
  public static final int ATTR_p0 = 0x8;
  public static final int ATTR_p1 = 0x14;
  public static final int ATTR_p2 = 0x12;
  public static final int ATTR_p4 = 0x5;
  public static final int ATTR_p6 = 0x5;
  public static final int ATTR_p7 = 0x19;
  public static final int ATTR_p8 = 0x21;
  public static final int ATTR_q = 0x5;
  public static final int ATTR_q1 = 0x15;
  public static final int ATTR_q2 = 0x13;
  public static final int ATTR_q4 = 0x6;
  public static final int ATTR_q6 = 0x6;
  public static final int ATTR_q7 = 0x1a;
  public static final int ATTR_q8 = 0x22;
  public static final int ATTR_r = 0x6;
  public static final int ATTR_r1 = 0x16;
  public static final int ATTR_r2 = 0x14;
  public static final int ATTR_r4 = 0x7;
  public static final int ATTR_r8 = 0x23;
  public static final int ATTR_s = 0x7;
  public static final int ATTR_s1 = 0x17;
  public static final int ATTR_s2 = 0x15;
  public static final int ATTR_s3 = 0x0;
  public static final int ATTR_s4 = 0x8;
  public static final int ATTR_s7 = 0x0;
  public static final int ATTR_s8 = 0x24;
  public static final int ATTR_t = 0x8;
  public static final int ATTR_t0 = 0x0;
  public static final int ATTR_t1 = 0x18;
  public static final int ATTR_t2 = 0x16;
  public static final int ATTR_t3 = 0x1;
  public static final int ATTR_t4 = 0x9;
  public static final int ATTR_t7 = 0x1;
  public static final int ATTR_t8 = 0x25;
  public static final int ATTR_u0 = 0x1;
  public static final int ATTR_u1 = 0x19;
  public static final int ATTR_u2 = 0x17;
  public static final int ATTR_u3 = 0x2;
  public static final int ATTR_u6 = 0x0;
  public static final int ATTR_u7 = 0x2;
  public static final int ATTR_u8 = 0x26;
  public static final int ATTR_v0 = 0x2;
  public static final int ATTR_v1 = 0x1a;
  public static final int ATTR_v3 = 0x3;
  public static final int ATTR_v4 = 0x0;
  public static final int ATTR_v6 = 0x1;
  public static final int ATTR_v7 = 0x3;
  public static final int ATTR_v8 = 0x27;
  public static final int ATTR_w = 0x0;
  public static final int ATTR_w0 = 0x3;
  public static final int ATTR_w1 = 0x1b;
  public static final int ATTR_w2 = 0x0;
  public static final int ATTR_w3 = 0x4;
  public static final int ATTR_w4 = 0x1;
  public static final int ATTR_w6 = 0x2;
  public static final int ATTR_w7 = 0x4;
  public static final int ATTR_w8 = 0x28;
  public static final int ATTR_x = 0x1;
  public static final int ATTR_x0 = 0x4;
  public static final int ATTR_x1 = 0x1c;
  public static final int ATTR_x2 = 0x1;
  public static final int ATTR_x3 = 0x5;
  public static final int ATTR_x4 = 0x2;
  public static final int ATTR_x6 = 0x3;
  public static final int ATTR_x7 = 0x5;
  public static final int ATTR_x8 = 0x29;
  public static final int ATTR_y = 0x2;
  public static final int ATTR_y0 = 0x5;
  public static final int ATTR_y1 = 0x1d;
  public static final int ATTR_y3 = 0x6;
  public static final int ATTR_y4 = 0x3;
  public static final int ATTR_y6 = 0x4;
  public static final int ATTR_y7 = 0x6;
  public static final int ATTR_y8 = 0x2a;
  public static final int ATTR_z0 = 0x6;
  public static final int ATTR_z1 = 0x1e;
  public static final int ATTR_z4 = 0x4;
  public static final int ATTR_z6 = 0x5;
  public static final int ATTR_z7 = 0x7;
  public static final int ATTR_z8 = 0x2b;
  /**
   * Each STYLEABLE_ field keeps its array reference for good, but final does not freeze the
   * contents. An assignment such as STYLEABLE_a[0] = 1 would compile and would be seen by every
   * reader of the field. STYLEABLE_a holds 29 entries, so indexes 0 through 28 are valid, and
   * reading at 29 or above throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] STYLEABLE_a = new int[] {2130968739, 2130968754, 2130968755, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969123, 2130969164, 2130969166, 2130969305, 2130969495, 2130969503, 2130969509, 2130969510, 2130969514, 2130969574, 2130969611, 2130969752, 2130969973, 2130970084, 2130970097, 2130970098, 2130970257, 2130970266, 2130970472, 2130970486};
  /**
   * STYLEABLE_b and STYLEABLE_c each hold a single entry, so only index 0 is in bounds. Used as an
   * index, ATTR_G (0x0) would reach that entry, while ATTR_H (0x1) would throw
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] STYLEABLE_b = new int[] {16842931};
  public static final int[] STYLEABLE_c = new int[] {16843071};
  /**
   * STYLEABLE_d and STYLEABLE_z are empty: their length is 0, no index is valid, and a loop over
   * either one runs zero times. Each new int[] {} creates a distinct object, so the two fields are
   * not == to each other even though both are empty.
   */
  public static final int[] STYLEABLE_d = new int[] {};
  /**
   * Five of the six entries also appear in STYLEABLE_a; only 2130968973 is new. The shared values
   * sit at different positions, though: 2130968754 is index 1 in both arrays, but 2130969495 is
   * index 3 here and index 13 in STYLEABLE_a.
   */
  public static final int[] STYLEABLE_e = new int[] {2130968739, 2130968754, 2130968973, 2130969495, 2130970266, 2130970486};
  public static final int[] STYLEABLE_f = new int[] {2130969335, 2130969580};
  /**
   * Shows the two bands that every non-empty array draws from: one entry near 16.84 million, then
   * seven near 2.13 billion. Because entries rise strictly, any small-band values always come
   * before any large-band values.
   */
  public static final int[] STYLEABLE_g = new int[] {16842994, 2130968836, 2130968839, 2130969734, 2130969735, 2130969911, 2130970194, 2130970203};
  /**
   * STYLEABLE_h and STYLEABLE_G6 list the same six values in the same order, but they are separate
   * array objects. Arrays.equals on them returns true while == returns false, and a write into one
   * leaves the other unchanged.
   */
  public static final int[] STYLEABLE_h = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] STYLEABLE_i = new int[] {16842960, 16843161};
  public static final int[] STYLEABLE_j = new int[] {16843161, 16843849, 16843850, 16843851};
  /**
   * Nine entries, at indexes 0 to 8: three in the small band, then six in the large band. The
   * value 2130969305 at index 3 also appears in STYLEABLE_a, STYLEABLE_N2, STYLEABLE_t6 and
   * several other arrays.
   */
  public static final int[] STYLEABLE_k = new int[] {16842964, 16843919, 16844096, 2130969305, 2130969336, 2130969723, 2130969724, 2130969725, 2130970242};
  public static final int[] STYLEABLE_u = new int[] {2130970233, 2130970234, 2130970238, 2130970239};
  public static final int[] STYLEABLE_v = new int[] {2130969719, 2130969720, 2130969721};
  public static final int[] STYLEABLE_z = new int[] {};
  public static final int[] STYLEABLE_A = new int[] {16843033, 2130970221, 2130970469, 2130970470};
  public static final int[] STYLEABLE_B = new int[] {16843074, 2130970403, 2130970404, 2130970405};
  public static final int[] STYLEABLE_C = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
  /**
   * Holds 22 entries. Its last four, 2130969422, 2130969431, 2130970311 and 2130970366, are also
   * the last four of STYLEABLE_r7, so the shared tail ends at index 21 here but at index 15 in
   * that 16-entry array.
   */
  public static final int[] STYLEABLE_D = new int[] {16842804, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130969196, 2130969197, 2130969198, 2130969199, 2130969201, 2130969202, 2130969203, 2130969204, 2130969309, 2130969385, 2130969422, 2130969431, 2130969643, 2130969727, 2130970311, 2130970366};
  /**
   * Because entries rise strictly, a value can be found with java.util.Arrays.binarySearch instead
   * of a linear scan. If a value were inserted anywhere but its sorted place, such a search could
   * report it, or its neighbours, as absent.
   */
  public static final int[] STYLEABLE_E = new int[] {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968625, 2130968638, 2130968639, 2130968640, 2130968641, 2130968723, 2130968809, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968841, 2130968842, 2130968916, 2130968927, 2130968986, 2130968987, 2130968988, 2130968990, 2130968991, 2130968992, 2130968993, 2130969018, 2130969020, 2130969042, 2130969089, 2130969161, 2130969162, 2130969163, 2130969168, 2130969173, 2130969209, 2130969210, 2130969213, 2130969214, 2130969215, 2130969509, 2130969568, 2130969730, 2130969731, 2130969732, 2130969733, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130970039, 2130970040, 2130970041, 2130970083, 2130970085, 2130970105, 2130970108, 2130970109, 2130970110, 2130970162, 2130970163, 2130970164, 2130970165, 2130970213, 2130970214, 2130970275, 2130970334, 2130970336, 2130970337, 2130970338, 2130970340, 2130970341, 2130970342, 2130970343, 2130970354, 2130970355, 2130970490, 2130970491, 2130970495, 2130970496, 2130970648, 2130970671, 2130970672, 2130970673, 2130970674, 2130970675, 2130970676, 2130970677, 2130970678, 2130970679, 2130970680};
  public static final int[] STYLEABLE_F = new int[] {2130968721, 2130968740, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968775, 2130968776, 2130969511, 2130969512, 2130969642, 2130969841, 2130969845, 2130970010, 2130970018, 2130970612, 2130970613};
  /**
   * Nine entries: one small-band value first, then eight large-band values rising to 2130970513.
   */
  public static final int[] STYLEABLE_h0 = new int[] {16843065, 2130969500, 2130969575, 2130969855, 2130970187, 2130970189, 2130970504, 2130970507, 2130970513};
  public static final int[] STYLEABLE_q0 = new int[] {2130968629, 2130968756, 2130969305, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969504, 2130969850, 2130969972, 2130970031, 2130970033, 2130970034, 2130970124};
  /**
   * Ends with 2130970171 and 2130970179, the exact pair that makes up STYLEABLE_V4. Here that pair
   * sits at indexes 3 and 4, not at 0 and 1.
   */
  public static final int[] STYLEABLE_r0 = new int[] {16843072, 2130969063, 2130969605, 2130970171, 2130970179};
  public static final int[] STYLEABLE_s0 = new int[] {16843039, 16843040, 16843840, 2130968756, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791, 2130968792, 2130969461, 2130969781, 2130969782, 2130969783, 2130970031, 2130970033, 2130970034, 2130970038, 2130970171, 2130970179, 2130970183};
  /**
   * A single entry, so index 0 is the only valid position.
   */
  public static final int[] STYLEABLE_Q0 = new int[] {2130968665};
  public static final int[] STYLEABLE_R0 = new int[] {2130970104, 2130970182};
  /**
   * Carries five of the seven consecutive values 2130969080 to 2130969086 that open STYLEABLE_b6;
   * it does not include 2130969082 or 2130969085. Counting positions in one array therefore gives
   * the wrong entry in the other: 2130969083 is index 10 here but index 3 in STYLEABLE_b6.
   */
  public static final int[] STYLEABLE_S0 = new int[] {16843071, 16843072, 2130968887, 2130968888, 2130968889, 2130968893, 2130968894, 2130968897, 2130969080, 2130969081, 2130969083, 2130969084, 2130969086};
  public static final int[] STYLEABLE_U0 = new int[] {16843016, 2130968911, 2130968912, 2130968913};
  /**
   * Mixes seven small-band entries with many large-band ones. Runs such as 2130968933 to
   * 2130968939 and 2130968966 to 2130968972 are consecutive, so inside each run the value at the
   * run's start plus k sits k positions later.
   */
  public static final int[] STYLEABLE_V0 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968919, 2130968920, 2130968924, 2130968925, 2130968929, 2130968930, 2130968931, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968944, 2130968945, 2130968946, 2130968948, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130969321, 2130969501, 2130969515, 2130969520, 2130970131, 2130970171, 2130970179, 2130970191, 2130970356, 2130970371};
  public static final int[] STYLEABLE_K1 = new int[] {2130968918, 2130968940, 2130968941, 2130968942, 2130970167, 2130970204, 2130970205};
  public static final int[] STYLEABLE_L1 = new int[] {2130969576, 2130969578, 2130969579};
  public static final int[] STYLEABLE_P1 = new int[] {2130968962, 2130968965};
  public static final int[] STYLEABLE_S1 = new int[] {2130968963, 2130969819, 2130970168};
  public static final int[] STYLEABLE_W1 = new int[] {2130968977, 2130968978, 2130968979, 2130969087, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969366, 2130969433, 2130969844, 2130970156, 2130970158, 2130970243, 2130970472, 2130970474, 2130970475, 2130970482, 2130970485, 2130970489};
  public static final int[] STYLEABLE_v2 = new int[] {2130969657, 2130969658};
  public static final int[] STYLEABLE_y2 = new int[] {16843173, 16843551, 16844359, 2130968666, 2130969636};
  public static final int[] STYLEABLE_z2 = new int[] {16843015, 2130968833, 2130968844, 2130968845};
  /**
   * STYLEABLE_A2, STYLEABLE_B2, STYLEABLE_D2 and STYLEABLE_i3 share a long block of
   * near-consecutive entries starting at 2130969659, but the blocks are not identical. For
   * example, D2 does not include 2130969677 or 2130969700, which A2 does, and i3 does not include
   * 2130969693, which A2 and B2 do.
   */
  public static final int[] STYLEABLE_A2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968671, 2130968674, 2130968778, 2130968779, 2130968780, 2130968910, 2130969069, 2130969070, 2130969195, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969483, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969717, 2130969722, 2130969905, 2130969906, 2130970047, 2130970067, 2130970076, 2130970099, 2130970100, 2130970101, 2130970516, 2130970518, 2130970520, 2130970653};
  /**
   * Includes 16844091 and 16844092, which STYLEABLE_A2 does not, and ends at 2130969722 without
   * the higher entries that close A2. Entries shared with A2 therefore lie at different indexes in
   * the two arrays.
   */
  public static final int[] STYLEABLE_B2 = new int[] {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968778, 2130968779, 2130968780, 2130968910, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130969066, 2130969069, 2130969070, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969483, 2130969651, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969717, 2130969718, 2130969722};
  public static final int[] STYLEABLE_C2 = new int[] {2130969072, 2130970073};
  public static final int[] STYLEABLE_D2 = new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968671, 2130968674, 2130968778, 2130968779, 2130968780, 2130968910, 2130969065, 2130969069, 2130969070, 2130969142, 2130969195, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969483, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969701, 2130969702, 2130969703, 2130969704, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969717, 2130969722, 2130969905, 2130969906, 2130970047, 2130970067, 2130970076, 2130970101, 2130970518, 2130970520};
  public static final int[] STYLEABLE_E2 = new int[] {2130969635, 2130970241};
  public static final int[] STYLEABLE_F2 = new int[] {16842931, 2130969654, 2130969655, 2130969656, 2130969705, 2130969715, 2130969716};
  public static final int[] STYLEABLE_G2 = new int[] {2130968684, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969852};
  public static final int[] STYLEABLE_H2 = new int[] {2130968681, 2130968682, 2130968777, 2130968985, 2130969200, 2130969460, 2130970212, 2130970383};
  /**
   * A single entry, 2130969305, which also appears in STYLEABLE_a, STYLEABLE_k, STYLEABLE_J2,
   * STYLEABLE_N2 and other arrays, each time at its own index.
   */
  public static final int[] STYLEABLE_I2 = new int[] {2130969305};
  public static final int[] STYLEABLE_J2 = new int[] {2130968976, 2130969305, 2130969346, 2130969347, 2130969501, 2130970191, 2130970196};
  public static final int[] STYLEABLE_K2 = new int[] {2130968781, 2130968782};
  public static final int[] STYLEABLE_N2 = new int[] {16842766, 2130968756, 2130968757, 2130968805, 2130969305, 2130969321, 2130969374, 2130969375, 2130969501, 2130969513, 2130969843, 2130970091, 2130970131, 2130970171, 2130970179, 2130970191, 2130970607};
  /**
   * Holds only the first entry of STYLEABLE_K2. Index 0 gives 2130968781 in both arrays, but index
   * 1 exists only in K2.
   */
  public static final int[] STYLEABLE_O2 = new int[] {2130968781};
  public static final int[] STYLEABLE_Q2 = new int[] {2130969622, 2130969728};
  /**
   * Seven consecutive values, so the entry at index k is 2130969423 + k for k from 0 to 6; for
   * example, index 4 holds 2130969427.
   */
  public static final int[] STYLEABLE_R2 = new int[] {2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429};
  public static final int[] STYLEABLE_S2 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969421, 2130969430, 2130969431, 2130969432, 2130970579};
  public static final int[] STYLEABLE_T2 = new int[] {16843017, 16843264, 2130969435};
  /**
   * STYLEABLE_Y2 is this array without its middle entry, 16842960. The value 16842961 is therefore
   * index 2 here but index 1 in Y2, and an index taken from one array reads a different entry in
   * the other.
   */
  public static final int[] STYLEABLE_X2 = new int[] {16842755, 16842960, 16842961};
  public static final int[] STYLEABLE_Y2 = new int[] {16842755, 16842961};
  public static final int[] STYLEABLE_Z2 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] STYLEABLE_a3 = new int[] {16843173, 16844052};
  public static final int[] STYLEABLE_b3 = new int[] {2130968668, 2130968793, 2130968827, 2130969088, 2130969112, 2130969569, 2130969570, 2130969571, 2130969572, 2130970027, 2130970133, 2130970139, 2130970150, 2130970664};
  public static final int[] STYLEABLE_c3 = new int[] {2130969781, 2130969782, 2130969783, 2130970031, 2130970033, 2130970034, 2130970036, 2130970038};
  /**
   * Like STYLEABLE_e3 and STYLEABLE_g3, but it also contains 16843552 and 16843553. Every entry
   * that follows these two is shifted two positions further along than in those arrays.
   */
  public static final int[] STYLEABLE_d3 = new int[] {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969116, 2130969438, 2130969905, 2130969907, 2130970516, 2130970518, 2130970520};
  /**
   * Shares its first 16 entries, indexes 0 to 15, with STYLEABLE_g3. At index 16 this array holds
   * 2130970666 while g3 holds 2130970665, and each of the last five positions differs by exactly
   * one between the two.
   */
  public static final int[] STYLEABLE_e3 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969116, 2130969438, 2130969905, 2130969907, 2130970518, 2130970520, 2130970666, 2130970667, 2130970668, 2130970669, 2130970670};
  public static final int[] STYLEABLE_f3 = new int[] {2130969116, 2130969195, 2130969438, 2130969633, 2130969907, 2130970047, 2130970049, 2130970050, 2130970051, 2130970052, 2130970206, 2130970518};
  public static final int[] STYLEABLE_g3 = new int[] {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969116, 2130969438, 2130969905, 2130969907, 2130970518, 2130970520, 2130970665, 2130970666, 2130970667, 2130970668, 2130970669};
  public static final int[] STYLEABLE_h3 = new int[] {2130969438, 2130969907, 2130969908, 2130969909, 2130970019, 2130970021, 2130970022, 2130970522, 2130970523, 2130970524, 2130970650, 2130970651, 2130970652};
  public static final int[] STYLEABLE_i3 = new int[] {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968778, 2130968779, 2130968780, 2130968910, 2130969069, 2130969070, 2130969483, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969692, 2130969694, 2130969695, 2130969696, 2130969697, 2130969698, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969706, 2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969717, 2130969722, 2130969842, 2130969847, 2130969854, 2130969858};
  public static final int[] STYLEABLE_j3 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130969166, 2130969171, 2130969848, 2130970190};
  public static final int[] STYLEABLE_k3 = new int[] {16842931, 16842996, 16842997, 16843137};
  public static final int[] STYLEABLE_l3 = new int[] {2130969573, 2130969577};
  public static final int[] STYLEABLE_o3 = new int[] {16843436, 16843437};
  public static final int[] STYLEABLE_p3 = new int[] {2130968747, 2130968748, 2130968749, 2130968750, 2130968756};
  public static final int[] STYLEABLE_q3 = new int[] {2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796};
  public static final int[] STYLEABLE_r3 = new int[] {16843296, 16843916, 2130969208, 2130970199, 2130970200, 2130970201, 2130970202};
  public static final int[] STYLEABLE_z3 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968756, 2130968757, 2130969097, 2130969305, 2130969514, 2130969516, 2130969518, 2130969519, 2130969521, 2130969522, 2130970131, 2130970171, 2130970179, 2130970249, 2130970250, 2130970488};
  public static final int[] STYLEABLE_U3 = new int[] {16842766, 2130968917, 2130970167, 2130970205};
  public static final int[] STYLEABLE_Z3 = new int[] {16843277, 2130968756, 2130969130, 2130969131, 2130969132, 2130969133, 2130969978, 2130970107, 2130970682, 2130970683, 2130970684};
  /**
   * Ten entries: four consecutive small-band values from 16843191 to 16843194, then six large-band
   * values ending at 2130969629.
   */
  public static final int[] STYLEABLE_j4 = new int[] {16843191, 16843192, 16843193, 16843194, 2130969603, 2130969615, 2130969616, 2130969623, 2130969624, 2130969629};
  public static final int[] STYLEABLE_u4 = new int[] {16843237, 2130968890, 2130968919, 2130968921, 2130968922, 2130968923, 2130968924, 2130970131, 2130970171, 2130970179, 2130970235, 2130970249, 2130970250};
  /**
   * Contains both entries of STYLEABLE_S4 (2130968844 and 2130970609); the second also forms the
   * whole of STYLEABLE_K6. Here they sit at indexes 5 and 10, not at 0 and 1.
   */
  public static final int[] STYLEABLE_F4 = new int[] {16843015, 2130968833, 2130968835, 2130968837, 2130968838, 2130968844, 2130968909, 2130968926, 2130969324, 2130969331, 2130970609};
  public static final int[] STYLEABLE_Q4 = new int[] {2130970236, 2130970237};
  public static final int[] STYLEABLE_R4 = new int[] {2130969167, 2130969169, 2130969170, 2130969172, 2130969644};
  public static final int[] STYLEABLE_S4 = new int[] {2130968844, 2130970609};
  /**
   * Holds exactly the pair 2130970171 and 2130970179. The same pair appears inside many other
   * arrays here, such as STYLEABLE_r0, STYLEABLE_s0, STYLEABLE_u4 and STYLEABLE_H7. Changing the
   * pair in one array does not change it in the others.
   */
  public static final int[] STYLEABLE_V4 = new int[] {2130970171, 2130970179};
  public static final int[] STYLEABLE_Y4 = new int[] {2130970387, 2130970388, 2130970389, 2130970390, 2130970509, 2130970510, 2130970511};
  /**
   * Differs from STYLEABLE_d5 only at index 0: 16843958 here, 16842804 there. Indexes 1 and 2 hold
   * the same two values in both arrays.
   */
  public static final int[] STYLEABLE_Z4 = new int[] {16843958, 16844159, 2130969727};
  public static final int[] STYLEABLE_d5 = new int[] {16842804, 16844159, 2130969727};
  public static final int[] STYLEABLE_h5 = new int[] {2130968756, 2130968964, 2130969634};
  public static final int[] STYLEABLE_i5 = new int[] {2130969753, 2130969755, 2130969972, 2130970261, 2130970473};
  public static final int[] STYLEABLE_o5 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] STYLEABLE_p5 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968667, 2130969073, 2130969521, 2130969522, 2130970011, 2130970188, 2130970498};
  public static final int[] STYLEABLE_q5 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130970089, 2130970251};
  /**
   * Six consecutive values, so index k holds 2130969859 + k for k from 0 to 5.
   */
  public static final int[] STYLEABLE_r5 = new int[] {2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864};
  public static final int[] STYLEABLE_s5 = new int[] {2130968671, 2130968674, 2130969195, 2130969904, 2130969906, 2130970047, 2130970099, 2130970100, 2130970101, 2130970518};
  public static final int[] STYLEABLE_t5 = new int[] {2130970020, 2130970023};
  public static final int[] STYLEABLE_u5 = new int[] {2130968678, 2130969113, 2130969651, 2130969865, 2130969905, 2130970192};
  public static final int[] STYLEABLE_v5 = new int[] {2130969134, 2130969652};
  public static final int[] STYLEABLE_w5 = new int[] {2130970308, 2130970309, 2130970310};
  public static final int[] STYLEABLE_x5 = new int[] {16843093, 16843097, 16843173, 2130969780, 2130970171};
  public static final int[] STYLEABLE_y5 = new int[] {2130968623, 2130968756, 2130969305, 2130969601, 2130969602, 2130969607, 2130969608, 2130969612, 2130969613, 2130969614, 2130969626, 2130969627, 2130969628, 2130969629, 2130969639, 2130969849};
  public static final int[] STYLEABLE_z5 = new int[] {2130969494, 2130969610, 2130969851, 2130970031, 2130970036, 2130970038, 2130970171, 2130970179};
  public static final int[] STYLEABLE_A5 = new int[] {16842931, 16842964, 16842973, 16843039, 2130968811, 2130969169, 2130969170, 2130969206, 2130969305, 2130969494, 2130969602, 2130969604, 2130969606, 2130969607, 2130969608, 2130969609, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969625, 2130969627, 2130969629, 2130969630, 2130969849, 2130970171, 2130970179, 2130970252, 2130970253, 2130970254, 2130970255, 2130970499};
  public static final int[] STYLEABLE_B5 = new int[] {2130968961, 2130970306};
  public static final int[] STYLEABLE_C5 = new int[] {2130968722, 2130969192, 2130969193, 2130969194, 2130969726, 2130969838, 2130969846, 2130969910, 2130969976, 2130970025, 2130970132, 2130970216, 2130970217, 2130970218, 2130970219, 2130970220, 2130970500, 2130970501, 2130970502};
  public static final int[] STYLEABLE_D5 = new int[] {16843126, 16843465, 2130970026};
  public static final int[] STYLEABLE_E5 = new int[] {2130970232};
  public static final int[] STYLEABLE_F5 = new int[] {16842972, 16843551, 2130969693, 2130969905, 2130970653};
  public static final int[] STYLEABLE_G5 = new int[] {2130969819};
  public static final int[] STYLEABLE_I5 = new int[] {2130969856, 2130970611};
  public static final int[] STYLEABLE_J5 = new int[] {2130970030, 2130970037};
  public static final int[] STYLEABLE_K5 = new int[] {16842948, 16842987, 16842993, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969653, 2130970130, 2130970211, 2130970222};
  public static final int[] STYLEABLE_L5 = new int[] {2130969581};
  public static final int[] STYLEABLE_M5 = new int[] {2130968788};
  public static final int[] STYLEABLE_O5 = new int[] {16842804, 16843087, 16843088, 2130968756, 2130969135, 2130969137, 2130969305, 2130969434, 2130969502, 2130969972, 2130970249, 2130970250, 2130970471};
  public static final int[] STYLEABLE_P5 = new int[] {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968672, 2130968673, 2130968726, 2130968738, 2130968756, 2130968966, 2130969061, 2130969136, 2130969462, 2130969494, 2130969502, 2130969563, 2130969650, 2130970102, 2130970103, 2130970159, 2130970160, 2130970161, 2130970256, 2130970271, 2130970608, 2130970654};
  public static final int[] STYLEABLE_Q5 = new int[] {2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102};
  /**
   * Opens with seven consecutive values, 2130969080 to 2130969086, so index k holds 2130969080 + k
   * for k up to 6. It then ends with the pairs 2130970171/2130970179 and 2130970249/2130970250.
   */
  public static final int[] STYLEABLE_b6 = new int[] {2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130970171, 2130970179, 2130970249, 2130970250};
  public static final int[] STYLEABLE_l6 = new int[] {16843039, 16843040, 16843840, 2130968756, 2130968783, 2130969091, 2130970171, 2130970179};
  public static final int[] STYLEABLE_r6 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130969484, 2130969485, 2130969637, 2130969638, 2130969857, 2130970385, 2130970386, 2130970391, 2130970392, 2130970393, 2130970400, 2130970401, 2130970402, 2130970406, 2130970407, 2130970408, 2130970504, 2130970505, 2130970506, 2130970512};
  public static final int[] STYLEABLE_s6 = new int[] {2130970208, 2130970209, 2130970210};
  public static final int[] STYLEABLE_t6 = new int[] {16843039, 2130968613, 2130968675, 2130968751, 2130968756, 2130968757, 2130969305, 2130969839, 2130970171, 2130970179};
  public static final int[] STYLEABLE_E6 = new int[] {16842930, 16843126, 16843131, 16843362, 2130970084};
  public static final int[] STYLEABLE_F6 = new int[] {16842960, 2130969071};
  /**
   * Same six values as STYLEABLE_h, at indexes 0 to 5, but held in its own array object.
   */
  public static final int[] STYLEABLE_G6 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
  public static final int[] STYLEABLE_H6 = new int[] {16843161};
  public static final int[] STYLEABLE_I6 = new int[] {2130969138};
  public static final int[] STYLEABLE_J6 = new int[] {16843044, 16843045, 16843074, 2130970193, 2130970215, 2130970273, 2130970274, 2130970276, 2130970394, 2130970395, 2130970396, 2130970503, 2130970514, 2130970515};
  public static final int[] STYLEABLE_K6 = new int[] {2130970609};
  public static final int[] STYLEABLE_L6 = new int[] {16842754, 16842994, 16843087};
  /**
   * Near-consecutive from 2130970277. Index k holds 2130970277 + k only for k from 0 to 21;
   * 2130970299 and 2130970302 are not listed, so index 22 holds 2130970300 and the last entry,
   * 2130970305, sits at index 26.
   */
  public static final int[] STYLEABLE_P6 = new int[] {2130970277, 2130970278, 2130970279, 2130970280, 2130970281, 2130970282, 2130970283, 2130970284, 2130970285, 2130970286, 2130970287, 2130970288, 2130970289, 2130970290, 2130970291, 2130970292, 2130970293, 2130970294, 2130970295, 2130970296, 2130970297, 2130970298, 2130970300, 2130970301, 2130970303, 2130970304, 2130970305};
  /**
   * Twelve small-band entries, then four large-band ones that are also the last four of
   * STYLEABLE_D.
   */
  public static final int[] STYLEABLE_r7 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969422, 2130969431, 2130970311, 2130970366};
  public static final int[] STYLEABLE_F7 = new int[] {2130970361};
  /**
   * A long array that still keeps strict ascending order. It holds short consecutive runs such as
   * 2130968816 to 2130968826, and the pair 2130970171/2130970179 at indexes 60 and 61.
   */
  public static final int[] STYLEABLE_H7 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969114, 2130969115, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969332, 2130969333, 2130969337, 2130969496, 2130969497, 2130969498, 2130969499, 2130969505, 2130969506, 2130969507, 2130969508, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970070, 2130970071, 2130970072, 2130970086, 2130970087, 2130970088, 2130970171, 2130970179, 2130970225, 2130970226, 2130970227, 2130970228, 2130970229, 2130970230, 2130970231, 2130970268, 2130970269, 2130970270};
  public static final int[] STYLEABLE_c9 = new int[] {16842804, 2130969319, 2130969320};
  public static final int[] STYLEABLE_g9 = new int[] {16842927, 16843072, 2130968834, 2130968974, 2130968975, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969752, 2130969754, 2130969840, 2130969849, 2130969970, 2130969971, 2130970084, 2130970257, 2130970264, 2130970265, 2130970472, 2130970476, 2130970477, 2130970478, 2130970479, 2130970480, 2130970481, 2130970483, 2130970484};
  public static final int[] STYLEABLE_h9 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968756};
  public static final int[] STYLEABLE_i9 = new int[] {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970516};
  public static final int[] STYLEABLE_j9 = new int[] {16842960, 2130968732, 2130969067, 2130969068, 2130969211, 2130969652, 2130969902, 2130970047, 2130970223, 2130970517, 2130970519};
  public static final int[] STYLEABLE_k9 = new int[] {2130969071, 2130970120, 2130970121, 2130970122, 2130970123};
  public static final int[] STYLEABLE_l9 = new int[] {16842752, 16842970, 2130970032, 2130970035, 2130970382};
  public static final int[] STYLEABLE_m9 = new int[] {16842964, 2130968756, 2130968757};
  /**
   * Single entry 16842948, which is also index 0 of STYLEABLE_A2, STYLEABLE_B2, STYLEABLE_D2,
   * STYLEABLE_i3 and STYLEABLE_K5, and index 1 of STYLEABLE_j3.
   */
  public static final int[] STYLEABLE_n9 = new int[] {16842948};
  /**
   * Three small-band entries. Its first, 16842960, also opens STYLEABLE_F6 and STYLEABLE_j9, and
   * its second, 16842994, is index 1 of STYLEABLE_L6 and index 0 of STYLEABLE_g.
   */
  public static final int[] STYLEABLE_o9 = new int[] {16842960, 16842994, 16842995};
}
