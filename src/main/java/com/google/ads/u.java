/*
 * Updates, in place, the integer fields of one shared o object through a single fixed sequence of
 * AND, OR, XOR and AND-NOT steps. A u is built around one o reference, kept in the final field a,
 * and its method works entirely by reading and overwriting that object's fields, so any code
 * holding the same o sees the new values after a call. Every operator is bitwise, so bit k of each
 * new value depends only on bit k of the values it is built from, and each bit position evolves as
 * its own independent lane with no carries or overflow. Most fields act first as scratch space and
 * later as inputs or outputs, so the statements only give their result when run in exactly the
 * written order.
 */
package com.google.ads;

/**
 * Applies one bitwise mixing pass over the fields of the shared state.
 */
final class u implements p {
    /**
     * The one object every step reads and writes. Being final, the reference cannot be swapped
     * after construction, but the fields behind it change on every call, and any other holder of
     * the same o sees those changes.
     */
    final o a;

    /**
     * Keeps the caller's reference as it is, so Java shares the object rather than copying it. A
     * null reference is accepted here and only fails, with a NullPointerException, at the first
     * field access inside the mixing method.
     */
    private u(o state) {
        this.a = state;
    }

    /**
     * Builds a u on the given object through the private constructor, so an object made this way
     * is set up exactly like one made there.
     */
    u(o state, byte marker) {
        this(state);
    }

    /**
     * Each call advances the shared fields by one more full pass. Calling it twice applies the
     * pass again to already-changed values, so two calls do not leave the same state as one call.
     */
    @Override
    public final void a(byte[] buffer, byte[] key) {
        // Folds bq and z into ce. Example with four-bit values: bq = 1100 and ce = 1010 give 0110,
        // and XOR with z = 0011 leaves ce = 0101; XOR of the same three inputs in any order gives
        // the same bits.
        this.a.ce = this.a.bq ^ this.a.ce;
        this.a.ce = this.a.ce ^ this.a.z;
        // bS absorbs the freshly combined ce, so this must follow the two updates to ce above or
        // bS would take the older value.
        this.a.bS = this.a.ce ^ this.a.bS;
        // br is masked and mixed with bU while bU still holds its value from before the call; bU
        // is replaced two statements later, so moving these after that point would change br.
        this.a.br = this.a.z & this.a.br;
        this.a.br = this.a.bU ^ this.a.br;
        // From here bU holds b ^ ad, and ce is reused for bU ^ N; their earlier values have
        // already been consumed by the statements above.
        this.a.bU = this.a.b ^ this.a.ad;
        this.a.ce = this.a.bU ^ this.a.N;
        // Taking N | bU and then XOR with bU leaves exactly the bits of N that are not in bU.
        // Example: N = 1100, bU = 1010 gives 1110, then 0100, which equals N & ~bU.
        this.a.bq = this.a.N | this.a.bU;
        this.a.bq = this.a.bU ^ this.a.bq;
        this.a.av = this.a.bq ^ this.a.av;
        // N | bU is computed again because bq was just overwritten; this time the union is masked
        // by everything outside al before being mixed into bZ and then bP.
        this.a.bq = this.a.N | this.a.bU;
        this.a.bq = this.a.bq & ~this.a.al;
        this.a.bq = this.a.bZ ^ this.a.bq;
        this.a.bP = this.a.bq ^ this.a.bP;
        // bq is reused a third time, now starting from the bits of b outside N, and the chain ends
        // by folding in the av built above, so av must not be overwritten until after this chain.
        this.a.bq = this.a.b & ~this.a.N;
        this.a.bq = this.a.ad ^ this.a.bq;
        this.a.bq = this.a.al | this.a.bq;
        this.a.bq = this.a.bI ^ this.a.bq;
        this.a.bq = this.a.V | this.a.bq;
        this.a.bq = this.a.av ^ this.a.bq;
        // av is only now replaced with b ^ r masked by z; the previous av was read into bq just
        // above. r is read here with its value from before the call, since r itself is updated
        // much later.
        this.a.av = this.a.b ^ this.a.r;
        this.a.av = this.a.av & this.a.z;
        this.a.av = this.a.bR ^ this.a.av;
        this.a.av = this.a.al & ~this.a.av;
        this.a.av = this.a.br ^ this.a.av;
        this.a.aV = this.a.av ^ this.a.aV;
        // A takes in the new aV; the two following statements then split A against Q into A & ~Q
        // and A | Q, which later steps read as separate pieces.
        this.a.A = this.a.aV ^ this.a.A;
        this.a.aV = this.a.A & ~this.a.Q;
        this.a.av = this.a.Q | this.a.A;
        // bR = ad & b is the common source for several derived values below (bI, bF, aN), and it
        // is itself rewritten much later, so every reader up to that point sees this intersection.
        this.a.bR = this.a.ad & this.a.b;
        this.a.bI = this.a.bR & this.a.al;
        this.a.bI = this.a.bL ^ this.a.bI;
        this.a.bI = this.a.bI & ~this.a.V;
        this.a.bF = this.a.bR ^ this.a.bF;
        this.a.as = this.a.bF ^ this.a.as;
        this.a.as = this.a.V | this.a.as;
        this.a.bF = this.a.bR & ~this.a.N;
        this.a.bF = this.a.bU ^ this.a.bF;
        this.a.bF = this.a.al | this.a.bF;
        this.a.bF = this.a.ce ^ this.a.bF;
        this.a.aH = this.a.bF ^ this.a.aH;
        this.a.aH = this.a.aH | this.a.F;
        this.a.aH = this.a.au ^ this.a.aH;
        this.a.ag = this.a.aH ^ this.a.ag;
        this.a.aH = this.a.Q & ~this.a.ag;
        this.a.au = this.a.A & ~this.a.ag;
        this.a.bF = this.a.N | this.a.bR;
        this.a.bF = this.a.aN ^ this.a.bF;
        // Together with the next statement this leaves aN = bR & N: XOR of bR with its own bits
        // outside N keeps only the bits inside N. Example: bR = 1110, N = 0110 gives 1000, then
        // 0110.
        this.a.aN = this.a.bR & ~this.a.N;
        this.a.aN = this.a.bR ^ this.a.aN;
        this.a.bU = this.a.aN & ~this.a.al;
        this.a.bU = this.a.aL ^ this.a.bU;
        this.a.bI = this.a.bU ^ this.a.bI;
        this.a.bI = this.a.bI | this.a.F;
        this.a.bI = this.a.bq ^ this.a.bI;
        // ai is updated once here; the block that follows derives many values from ai, g, M and o,
        // all of which read this new ai.
        this.a.ai = this.a.bI ^ this.a.ai;
        this.a.bI = this.a.g & this.a.ai;
        this.a.bq = this.a.g & ~this.a.ai;
        this.a.bq = this.a.bq & this.a.o;
        this.a.bq = this.a.ai ^ this.a.bq;
        this.a.bh = this.a.ai ^ this.a.bh;
        this.a.bU = this.a.ai & ~this.a.M;
        // aL and bU both receive g & bU; aL keeps this masked value because bU is overwritten
        // immediately afterwards with ai XOR it.
        this.a.aL = this.a.g & this.a.bU;
        this.a.bU = this.a.g & this.a.bU;
        this.a.bU = this.a.ai ^ this.a.bU;
        this.a.cf = this.a.bU ^ this.a.cf;
        this.a.bU = this.a.bU & ~this.a.o;
        this.a.bU = this.a.ai ^ this.a.bU;
        // bL starts as the bits of M outside ai; bZ is built from it first, because bL is then
        // narrowed by g and replaced by an expression in o and bh.
        this.a.bL = this.a.M & ~this.a.ai;
        this.a.bZ = this.a.g & this.a.bL;
        this.a.bZ = this.a.bL ^ this.a.bZ;
        this.a.bZ = this.a.bZ & ~this.a.o;
        this.a.bL = this.a.g & this.a.bL;
        this.a.bL = this.a.o & ~this.a.bL;
        this.a.bL = this.a.bh ^ this.a.bL;
        // bh now holds M | ai. bC, derived from it below, first becomes bh & ~ai, which equals M &
        // ~ai, before being masked by g and mixed back with bh.
        this.a.bh = this.a.M | this.a.ai;
        this.a.bc = this.a.g & ~this.a.bh;
        this.a.bI = this.a.bh ^ this.a.bI;
        this.a.bI = this.a.o & ~this.a.bI;
        this.a.bC = this.a.bh & ~this.a.ai;
        this.a.bC = this.a.g & ~this.a.bC;
        this.a.bC = this.a.bh ^ this.a.bC;
        // bh switches to M & ai, so be = ai & ~bh below is the bits of ai outside M; the earlier M
        // | ai value has already been used by bc, bI and bC.
        this.a.bh = this.a.M & this.a.ai;
        this.a.aT = this.a.bh ^ this.a.g;
        this.a.aT = this.a.o | this.a.aT;
        this.a.be = this.a.ai & ~this.a.bh;
        this.a.bg = this.a.g & ~this.a.be;
        this.a.ao = this.a.bg & this.a.o;
        this.a.bg = this.a.o | this.a.bg;
        // bg and, two steps later, aO both read cd before cd is reassigned to M ^ ai, so these
        // steps must stay ahead of that assignment.
        this.a.bg = this.a.cd ^ this.a.bg;
        this.a.be = this.a.g & ~this.a.be;
        this.a.be = this.a.bh ^ this.a.be;
        this.a.aT = this.a.be ^ this.a.aT;
        this.a.aO = this.a.bh ^ this.a.aO;
        this.a.aO = this.a.o & this.a.aO;
        this.a.aO = this.a.cd ^ this.a.aO;
        this.a.cd = this.a.M ^ this.a.ai;
        this.a.bG = this.a.g & ~this.a.cd;
        this.a.bG = this.a.bh ^ this.a.bG;
        this.a.bI = this.a.bG ^ this.a.bI;
        // cd becomes M ^ ai ^ g and is folded into ao, which was set just above to g & ~be & o,
        // completing ao's value for the rest of the pass.
        this.a.cd = this.a.cd ^ this.a.g;
        this.a.ao = this.a.cd ^ this.a.ao;
        this.a.cb = this.a.aN ^ this.a.cb;
        this.a.cb = this.a.V | this.a.cb;
        this.a.cb = this.a.bf ^ this.a.cb;
        this.a.cb = this.a.cb & ~this.a.F;
        this.a.cb = this.a.bP ^ this.a.cb;
        // k receives the result of the cb chain; several later steps mask with ~k and read this
        // updated value.
        this.a.k = this.a.cb ^ this.a.k;
        this.a.bR = this.a.ad & ~this.a.bR;
        this.a.bR = this.a.N | this.a.bR;
        this.a.bR = this.a.bY ^ this.a.bR;
        this.a.bY = this.a.al & ~this.a.bR;
        this.a.bY = this.a.ce ^ this.a.bY;
        this.a.am = this.a.bY ^ this.a.am;
        this.a.bR = this.a.bR & ~this.a.al;
        this.a.bR = this.a.bF ^ this.a.bR;
        this.a.as = this.a.bR ^ this.a.as;
        this.a.as = this.a.as & ~this.a.F;
        this.a.as = this.a.am ^ this.a.as;
        // i is updated from the as chain, and the statements that follow split i against G into
        // its intersection and the bits of i outside G, held in separate fields so each can be
        // changed on its own.
        this.a.i = this.a.as ^ this.a.i;
        this.a.as = this.a.i & ~this.a.G;
        this.a.am = this.a.i & this.a.G;
        // bR and bF both start as am & ~y; each needs its own copy because the two are later
        // changed along different paths.
        this.a.bR = this.a.am & ~this.a.y;
        this.a.bF = this.a.am & ~this.a.y;
        this.a.bY = this.a.i & this.a.G;
        // With the next statement this yields i | G: bits of i outside G, XOR G, restores every
        // bit of G. Example: i = 1100, G = 1010 gives 0100, then 1110.
        this.a.ce = this.a.i & ~this.a.G;
        this.a.ce = this.a.G ^ this.a.ce;
        this.a.cb = this.a.i & this.a.G;
        this.a.bP = this.a.i & ~this.a.G;
        this.a.bf = this.a.j & ~this.a.b;
        this.a.bw = this.a.bf ^ this.a.bw;
        this.a.bw = this.a.bw & ~this.a.al;
        this.a.bw = this.a.br ^ this.a.bw;
        this.a.bV = this.a.bw ^ this.a.bV;
        // E is updated from the bV chain; the long block below combines E with a and ac, so all of
        // it reads this new E.
        this.a.E = this.a.bV ^ this.a.E;
        this.a.aL = this.a.E | this.a.aL;
        this.a.aL = this.a.bq ^ this.a.aL;
        this.a.bC = this.a.E | this.a.bC;
        this.a.bC = this.a.be ^ this.a.bC;
        this.a.bZ = this.a.E | this.a.bZ;
        this.a.bZ = this.a.aT ^ this.a.bZ;
        this.a.bN = this.a.E ^ this.a.bN;
        // aT = a | E, so be = aT & ~E on the next statement reduces to a & ~E, which is then
        // masked by ~ac's complement and mixed with a into bq.
        this.a.aT = this.a.a | this.a.E;
        this.a.be = this.a.aT & ~this.a.E;
        this.a.bq = this.a.ac & ~this.a.be;
        this.a.bq = this.a.a ^ this.a.bq;
        this.a.bV = this.a.ac & ~this.a.aT;
        this.a.bV = this.a.aT ^ this.a.bV;
        this.a.bw = this.a.ac & ~this.a.aT;
        // br = a & E is read by aN, cd, bG, ch and bc below and later; it is only rewritten when
        // the ak masking block starts.
        this.a.br = this.a.a & this.a.E;
        this.a.aN = this.a.ac & this.a.br;
        this.a.aN = this.a.a ^ this.a.aN;
        // cd and bG take the same value ac & br; bG is then XORed with E while cd keeps the plain
        // intersection.
        this.a.cd = this.a.ac & this.a.br;
        this.a.bG = this.a.ac & this.a.br;
        this.a.bG = this.a.E ^ this.a.bG;
        this.a.aD = this.a.a & ~this.a.E;
        this.a.bw = this.a.aD ^ this.a.bw;
        // bp, aJ, aS and ch all start from ac & aD while aD still holds a & ~E; aD itself is
        // replaced with that same intersection last, so reordering would feed them the narrowed
        // value.
        this.a.bp = this.a.ac & this.a.aD;
        this.a.az = this.a.aD ^ this.a.ac;
        this.a.aJ = this.a.ac & this.a.aD;
        this.a.aJ = this.a.E ^ this.a.aJ;
        this.a.aS = this.a.ac & this.a.aD;
        this.a.ch = this.a.ac & this.a.aD;
        this.a.ch = this.a.br ^ this.a.ch;
        this.a.aD = this.a.ac & this.a.aD;
        this.a.bh = this.a.bh & ~this.a.E;
        this.a.bh = this.a.bc ^ this.a.bh;
        this.a.bc = this.a.ac & this.a.E;
        this.a.bc = this.a.br ^ this.a.bc;
        this.a.ci = this.a.E & ~this.a.a;
        this.a.bp = this.a.ci ^ this.a.bp;
        this.a.ci = this.a.ac & this.a.ci;
        this.a.bI = this.a.E | this.a.bI;
        this.a.bI = this.a.bL ^ this.a.bI;
        this.a.bL = this.a.ac & this.a.E;
        this.a.bL = this.a.a ^ this.a.bL;
        this.a.cf = this.a.cf & ~this.a.E;
        this.a.cf = this.a.aO ^ this.a.cf;
        this.a.bg = this.a.bg & ~this.a.E;
        this.a.bg = this.a.ao ^ this.a.bg;
        // ao = a ^ E drives aO, ci and aS before ao is reused for ac & ~ao and then a ^ that; the
        // first three must read the plain XOR.
        this.a.ao = this.a.a ^ this.a.E;
        this.a.aO = this.a.ac & ~this.a.ao;
        this.a.ci = this.a.ao ^ this.a.ci;
        this.a.aS = this.a.ao ^ this.a.aS;
        this.a.ao = this.a.ac & ~this.a.ao;
        this.a.ao = this.a.a ^ this.a.ao;
        this.a.bU = this.a.bU & ~this.a.E;
        this.a.bU = this.a.aF ^ this.a.bU;
        this.a.ap = this.a.bf ^ this.a.ap;
        this.a.bs = this.a.ap ^ this.a.bs;
        this.a.aR = this.a.bs ^ this.a.aR;
        this.a.aR = this.a.H & ~this.a.aR;
        this.a.aR = this.a.n ^ this.a.aR;
        // O is updated from the aR chain. aR and n both get y & ~O, and bs and ap both get O | y,
        // so later steps can change each copy separately.
        this.a.O = this.a.aR ^ this.a.O;
        this.a.aR = this.a.y & ~this.a.O;
        this.a.n = this.a.y & ~this.a.O;
        this.a.bs = this.a.O | this.a.y;
        this.a.ap = this.a.O | this.a.y;
        this.a.bf = this.a.r | this.a.b;
        this.a.bf = this.a.b ^ this.a.bf;
        this.a.bf = this.a.bf & this.a.z;
        this.a.bf = this.a.ca ^ this.a.bf;
        this.a.aM = this.a.bf ^ this.a.aM;
        this.a.aM = this.a.H & ~this.a.aM;
        this.a.aM = this.a.bS ^ this.a.aM;
        // m receives the result of the bf and aM chain; it is later used as a mask against values
        // built from e.
        this.a.m = this.a.aM ^ this.a.m;
        this.a.ba = this.a.ba & ~this.a.c;
        this.a.ba = this.a.bJ ^ this.a.ba;
        this.a.aC = this.a.ba ^ this.a.aC;
        this.a.aC = this.a.ae | this.a.aC;
        this.a.aC = this.a.bu ^ this.a.aC;
        // L is updated here, and the long run of statements that follows masks many fields with L
        // or ~L, all reading this new L.
        this.a.L = this.a.aC ^ this.a.L;
        this.a.aq = this.a.L & this.a.aq;
        this.a.aq = this.a.s ^ this.a.aq;
        this.a.aq = this.a.aq | this.a.aj;
        this.a.s = this.a.L & this.a.ax;
        this.a.s = this.a.an ^ this.a.s;
        this.a.s = this.a.bA | this.a.s;
        this.a.bK = this.a.L & this.a.bK;
        this.a.bK = this.a.aQ ^ this.a.bK;
        this.a.aA = this.a.L & ~this.a.aA;
        this.a.aA = this.a.by ^ this.a.aA;
        this.a.aw = this.a.L & this.a.aw;
        this.a.aw = this.a.ay ^ this.a.aw;
        this.a.aw = this.a.aw | this.a.aj;
        this.a.ay = this.a.L & ~this.a.bo;
        this.a.ay = this.a.aB ^ this.a.ay;
        this.a.s = this.a.ay ^ this.a.s;
        this.a.ax = this.a.L & this.a.ax;
        this.a.ax = this.a.bO ^ this.a.ax;
        this.a.ax = this.a.bA | this.a.ax;
        this.a.bv = this.a.L & this.a.bv;
        this.a.bv = this.a.at ^ this.a.bv;
        this.a.bv = this.a.bv & ~this.a.aj;
        this.a.aG = this.a.L & ~this.a.aG;
        this.a.aG = this.a.ar ^ this.a.aG;
        this.a.aq = this.a.aG ^ this.a.aq;
        // q is updated, then combined with G and i; aq here starts as G & q but is reused later as
        // q | G.
        this.a.q = this.a.aq ^ this.a.q;
        this.a.aq = this.a.G & this.a.q;
        this.a.cb = this.a.aq ^ this.a.cb;
        this.a.cb = this.a.y | this.a.cb;
        this.a.aG = this.a.G & ~this.a.aq;
        this.a.aG = this.a.i & ~this.a.aG;
        this.a.aG = this.a.aq ^ this.a.aG;
        this.a.ar = this.a.i & this.a.aq;
        this.a.at = this.a.i & this.a.q;
        this.a.bO = this.a.at & ~this.a.y;
        this.a.bO = this.a.ce ^ this.a.bO;
        this.a.at = this.a.y | this.a.at;
        this.a.ay = this.a.G & ~this.a.q;
        this.a.ay = this.a.ay ^ this.a.i;
        this.a.bF = this.a.ay ^ this.a.bF;
        this.a.bF = this.a.bF & ~this.a.a;
        this.a.aB = this.a.q & ~this.a.G;
        this.a.by = this.a.i & this.a.aB;
        this.a.by = this.a.aq ^ this.a.by;
        this.a.by = this.a.y | this.a.by;
        this.a.by = this.a.aG ^ this.a.by;
        this.a.bY = this.a.aB ^ this.a.bY;
        this.a.aG = this.a.bY & ~this.a.y;
        this.a.aG = this.a.as ^ this.a.aG;
        this.a.aG = this.a.aG & ~this.a.a;
        this.a.aG = this.a.bO ^ this.a.aG;
        this.a.bY = this.a.y & ~this.a.bY;
        this.a.bY = this.a.as ^ this.a.bY;
        this.a.bY = this.a.a | this.a.bY;
        this.a.bO = this.a.aB & ~this.a.a;
        this.a.aB = this.a.aB | this.a.y;
        // aq now holds q | G; aQ first gets aq ^ i for cb, then aq & ~G, which equals q & ~G.
        this.a.aq = this.a.q | this.a.G;
        this.a.aQ = this.a.aq ^ this.a.i;
        this.a.cb = this.a.aQ ^ this.a.cb;
        this.a.aQ = this.a.aq & ~this.a.G;
        this.a.bP = this.a.aQ ^ this.a.bP;
        this.a.an = this.a.bP | this.a.y;
        this.a.an = this.a.am ^ this.a.an;
        this.a.an = this.a.an & ~this.a.a;
        this.a.bP = this.a.bP | this.a.y;
        this.a.bP = this.a.ay ^ this.a.bP;
        this.a.bY = this.a.bP ^ this.a.bY;
        this.a.bP = this.a.i & ~this.a.aq;
        this.a.bP = this.a.aq ^ this.a.bP;
        this.a.bP = this.a.y & ~this.a.bP;
        this.a.bP = this.a.ce ^ this.a.bP;
        this.a.bO = this.a.bP ^ this.a.bO;
        // bP becomes q ^ G and feeds ce, at, bR and ar below; its earlier meaning ended once it
        // was folded into bY.
        this.a.bP = this.a.q ^ this.a.G;
        this.a.ce = this.a.i & this.a.bP;
        this.a.ce = this.a.aQ ^ this.a.ce;
        this.a.aB = this.a.ce ^ this.a.aB;
        this.a.aB = this.a.aB & ~this.a.a;
        this.a.aB = this.a.by ^ this.a.aB;
        this.a.at = this.a.bP ^ this.a.at;
        this.a.bF = this.a.at ^ this.a.bF;
        this.a.bR = this.a.bP ^ this.a.bR;
        this.a.bR = this.a.a | this.a.bR;
        this.a.bR = this.a.cb ^ this.a.bR;
        this.a.ar = this.a.bP ^ this.a.ar;
        this.a.ar = this.a.y & this.a.ar;
        this.a.ar = this.a.as ^ this.a.ar;
        this.a.an = this.a.ar ^ this.a.an;
        this.a.bl = this.a.L & this.a.bl;
        this.a.bl = this.a.bB ^ this.a.bl;
        this.a.ax = this.a.bl ^ this.a.ax;
        this.a.bo = this.a.L & ~this.a.bo;
        this.a.bo = this.a.bD ^ this.a.bo;
        this.a.bo = this.a.bo | this.a.bA;
        this.a.bd = this.a.L & ~this.a.bd;
        this.a.bd = this.a.bk ^ this.a.bd;
        this.a.bd = this.a.bd & ~this.a.aj;
        this.a.bd = this.a.aA ^ this.a.bd;
        // w is updated from the bd chain; bh, aL, bC and cf are then masked by w and fed into D,
        // H, Z and ad.
        this.a.w = this.a.bd ^ this.a.w;
        this.a.bh = this.a.w & ~this.a.bh;
        this.a.bh = this.a.bg ^ this.a.bh;
        this.a.D = this.a.bh ^ this.a.D;
        this.a.aL = this.a.aL & this.a.w;
        this.a.aL = this.a.bU ^ this.a.aL;
        this.a.H = this.a.aL ^ this.a.H;
        this.a.bC = this.a.w & ~this.a.bC;
        this.a.bC = this.a.bI ^ this.a.bC;
        this.a.Z = this.a.bC ^ this.a.Z;
        this.a.cf = this.a.w & ~this.a.cf;
        this.a.cf = this.a.bZ ^ this.a.cf;
        this.a.ad = this.a.cf ^ this.a.ad;
        this.a.bn = this.a.L & ~this.a.bn;
        this.a.bn = this.a.bM ^ this.a.bn;
        this.a.bo = this.a.bn ^ this.a.bo;
        this.a.bn = this.a.ah & this.a.bo;
        this.a.bn = this.a.ax ^ this.a.bn;
        // ak is updated from the bn chain, and a long block masks fields with ak or ~ak. ch, bq,
        // aT and bV must still hold their values from the E block when read here.
        this.a.ak = this.a.bn ^ this.a.ak;
        this.a.bn = this.a.ch & ~this.a.ak;
        this.a.bn = this.a.ao ^ this.a.bn;
        this.a.bn = this.a.M & ~this.a.bn;
        this.a.ao = this.a.bq & ~this.a.ak;
        this.a.ao = this.a.bG ^ this.a.ao;
        this.a.aT = this.a.aT & ~this.a.ak;
        this.a.aT = this.a.aN ^ this.a.aT;
        this.a.aT = this.a.M & ~this.a.aT;
        this.a.aJ = this.a.aJ & ~this.a.ak;
        this.a.aJ = this.a.bq ^ this.a.aJ;
        this.a.aN = this.a.ak & ~this.a.bp;
        this.a.aN = this.a.br ^ this.a.aN;
        this.a.bV = this.a.bV & ~this.a.ak;
        this.a.bV = this.a.E ^ this.a.bV;
        this.a.aT = this.a.bV ^ this.a.aT;
        this.a.aT = this.a.U | this.a.aT;
        this.a.bV = this.a.bq & ~this.a.ak;
        this.a.bV = this.a.ch ^ this.a.bV;
        this.a.bV = this.a.M & this.a.bV;
        this.a.bL = this.a.ak | this.a.bL;
        this.a.bL = this.a.az ^ this.a.bL;
        this.a.bV = this.a.bL ^ this.a.bV;
        this.a.aT = this.a.bV ^ this.a.aT;
        this.a.l = this.a.aT ^ this.a.l;
        this.a.an = this.a.an & ~this.a.ak;
        this.a.an = this.a.bY ^ this.a.an;
        // F is updated from the an chain. The statements that follow split F and ad: an = F | ad,
        // aT = F & ~ad, bV = F & ad, bL and bM = ad & ~F, az = F & ~ad and bG = F ^ ad.
        this.a.F = this.a.an ^ this.a.F;
        this.a.an = this.a.F | this.a.ad;
        this.a.aT = this.a.an & ~this.a.ad;
        this.a.bV = this.a.ad & this.a.F;
        this.a.bL = this.a.ad & ~this.a.bV;
        this.a.az = this.a.F & ~this.a.ad;
        this.a.bG = this.a.F ^ this.a.ad;
        this.a.bM = this.a.ad & ~this.a.F;
        this.a.aS = this.a.aS & ~this.a.ak;
        this.a.aS = this.a.be ^ this.a.aS;
        this.a.be = this.a.ak | this.a.ci;
        this.a.be = this.a.bw ^ this.a.be;
        this.a.be = this.a.M & ~this.a.be;
        this.a.be = this.a.aJ ^ this.a.be;
        this.a.aG = this.a.ak | this.a.aG;
        this.a.aG = this.a.bF ^ this.a.aG;
        this.a.aG = this.a.aG ^ this.a.bA;
        this.a.bF = this.a.ak & ~this.a.a;
        this.a.bF = this.a.ch ^ this.a.bF;
        this.a.bF = this.a.M & this.a.bF;
        this.a.bF = this.a.aN ^ this.a.bF;
        this.a.bF = this.a.U | this.a.bF;
        this.a.bF = this.a.be ^ this.a.bF;
        this.a.j = this.a.bF ^ this.a.j;
        this.a.cd = this.a.cd & ~this.a.ak;
        this.a.cd = this.a.aD ^ this.a.cd;
        this.a.cd = this.a.M & ~this.a.cd;
        this.a.cd = this.a.ao ^ this.a.cd;
        this.a.bc = this.a.ak | this.a.bc;
        this.a.bc = this.a.bp ^ this.a.bc;
        this.a.bn = this.a.bc ^ this.a.bn;
        this.a.aB = this.a.ak & ~this.a.aB;
        this.a.aB = this.a.bY ^ this.a.aB;
        this.a.B = this.a.aB ^ this.a.B;
        this.a.aB = this.a.a & ~this.a.ak;
        this.a.aB = this.a.bN ^ this.a.aB;
        this.a.aB = this.a.M & ~this.a.aB;
        this.a.bO = this.a.bO & ~this.a.ak;
        this.a.bO = this.a.bR ^ this.a.bO;
        // P is updated; bO, bR, bY, bp and ao then all receive H & P, and bN gets the bits of H
        // outside P.
        this.a.P = this.a.bO ^ this.a.P;
        this.a.bO = this.a.H & this.a.P;
        this.a.bR = this.a.H & this.a.P;
        this.a.bN = this.a.H & ~this.a.P;
        this.a.bY = this.a.H & this.a.P;
        // With the next statement bc becomes H | P: the bits of H outside P, XOR P, restores all
        // of P. Example: H = 0110, P = 0011 gives 0100, then 0111.
        this.a.bc = this.a.H & ~this.a.P;
        this.a.bc = this.a.P ^ this.a.bc;
        this.a.bp = this.a.H & this.a.P;
        this.a.ao = this.a.H & this.a.P;
        this.a.bq = this.a.ak | this.a.bq;
        this.a.bq = this.a.aO ^ this.a.bq;
        this.a.aB = this.a.bq ^ this.a.aB;
        this.a.aB = this.a.aB & ~this.a.U;
        this.a.aB = this.a.cd ^ this.a.aB;
        // aj is updated from the aB chain, and aB is then reused as aj ^ F; the older aB was
        // consumed in building aj.
        this.a.aj = this.a.aB ^ this.a.aj;
        this.a.aB = this.a.aj ^ this.a.F;
        this.a.br = this.a.ak | this.a.br;
        this.a.br = this.a.ci ^ this.a.br;
        this.a.br = this.a.M & ~this.a.br;
        this.a.br = this.a.aS ^ this.a.br;
        this.a.br = this.a.U | this.a.br;
        this.a.br = this.a.bn ^ this.a.br;
        this.a.br = this.a.br ^ this.a.ah;
        this.a.bo = this.a.bo | this.a.ah;
        this.a.bo = this.a.ax ^ this.a.bo;
        // aa is updated from the bo chain; the block that follows splits aa against C and K and
        // masks the results with S, g and ai.
        this.a.aa = this.a.bo ^ this.a.aa;
        this.a.bo = this.a.C | this.a.aa;
        this.a.bo = this.a.K & ~this.a.bo;
        this.a.bo = this.a.aa ^ this.a.bo;
        this.a.ax = this.a.aa & ~this.a.C;
        this.a.bn = this.a.aa & ~this.a.ax;
        this.a.aS = this.a.S | this.a.bn;
        this.a.ci = this.a.K & this.a.ax;
        this.a.ci = this.a.ax ^ this.a.ci;
        this.a.bW = this.a.ax ^ this.a.bW;
        this.a.bW = this.a.bW & ~this.a.S;
        this.a.bW = this.a.bt ^ this.a.bW;
        this.a.bW = this.a.g & this.a.bW;
        this.a.cd = this.a.K & this.a.ax;
        this.a.bz = this.a.ax ^ this.a.bz;
        this.a.bW = this.a.bz ^ this.a.bW;
        this.a.bW = this.a.bW & ~this.a.ai;
        this.a.bz = this.a.K & ~this.a.aa;
        this.a.aY = this.a.aa ^ this.a.aY;
        this.a.aY = this.a.aY & ~this.a.S;
        this.a.aY = this.a.aa ^ this.a.aY;
        this.a.aY = this.a.g & this.a.aY;
        this.a.aY = this.a.bo ^ this.a.aY;
        this.a.aY = this.a.ai | this.a.aY;
        this.a.bo = this.a.aa & ~this.a.S;
        this.a.bo = this.a.ci ^ this.a.bo;
        this.a.bo = this.a.g & this.a.bo;
        this.a.bo = this.a.bi ^ this.a.bo;
        this.a.bo = this.a.ai | this.a.bo;
        this.a.bi = this.a.C & ~this.a.aa;
        this.a.bq = this.a.K & ~this.a.bi;
        this.a.bq = this.a.aa ^ this.a.bq;
        this.a.bq = this.a.S | this.a.bq;
        this.a.bq = this.a.cd ^ this.a.bq;
        this.a.bq = this.a.g & this.a.bq;
        this.a.cd = this.a.K & ~this.a.bi;
        this.a.cd = this.a.cd & ~this.a.S;
        this.a.aO = this.a.bi & ~this.a.S;
        this.a.bi = this.a.K & this.a.bi;
        this.a.bi = this.a.C ^ this.a.bi;
        this.a.bi = this.a.bi & this.a.S;
        this.a.bi = this.a.g & ~this.a.bi;
        this.a.aD = this.a.C & this.a.aa;
        this.a.bF = this.a.K & this.a.aD;
        this.a.bF = this.a.aa ^ this.a.bF;
        this.a.bF = this.a.bF & ~this.a.S;
        this.a.bF = this.a.ci ^ this.a.bF;
        this.a.bF = this.a.g & ~this.a.bF;
        this.a.aD = this.a.aD ^ this.a.K;
        this.a.aD = this.a.aD & this.a.S;
        this.a.aD = this.a.bt ^ this.a.aD;
        this.a.aD = this.a.g & this.a.aD;
        this.a.bt = this.a.C ^ this.a.aa;
        this.a.ci = this.a.K & ~this.a.bt;
        this.a.ci = this.a.bn ^ this.a.ci;
        this.a.aS = this.a.ci ^ this.a.aS;
        this.a.aD = this.a.aS ^ this.a.aD;
        this.a.aS = this.a.bt ^ this.a.K;
        this.a.ci = this.a.aS ^ this.a.S;
        this.a.bi = this.a.ci ^ this.a.bi;
        this.a.aY = this.a.bi ^ this.a.aY;
        // d is updated from the aY chain; bc is narrowed to bits outside d and aY is reused as d &
        // H.
        this.a.d = this.a.aY ^ this.a.d;
        this.a.bc = this.a.bc & ~this.a.d;
        this.a.aY = this.a.d & this.a.H;
        this.a.bz = this.a.bt ^ this.a.bz;
        this.a.cd = this.a.bz ^ this.a.cd;
        this.a.bF = this.a.cd ^ this.a.bF;
        this.a.bo = this.a.bF ^ this.a.bo;
        // f is updated, and the next statements split f and Z: bo = f ^ Z, bF = f | Z, cd and bz =
        // f & ~Z, bi = f & Z, ci = Z & ~f. Example: f = 1100, Z = 1010 gives cd = 0100 and ci =
        // 0010.
        this.a.f = this.a.bo ^ this.a.f;
        this.a.bo = this.a.f ^ this.a.Z;
        this.a.bF = this.a.f | this.a.Z;
        this.a.cd = this.a.bF & ~this.a.Z;
        this.a.bz = this.a.f & ~this.a.Z;
        this.a.bi = this.a.Z & this.a.f;
        this.a.ci = this.a.Z & ~this.a.bi;
        this.a.bn = this.a.K & this.a.bt;
        this.a.bn = this.a.ax ^ this.a.bn;
        this.a.aO = this.a.bn ^ this.a.aO;
        this.a.bn = this.a.g & this.a.aO;
        this.a.bn = this.a.aO ^ this.a.bn;
        this.a.bn = this.a.ai | this.a.bn;
        this.a.bn = this.a.aD ^ this.a.bn;
        // x is updated from the bn chain, and aB is narrowed to the bits outside the new x.
        this.a.x = this.a.bn ^ this.a.x;
        this.a.aB = this.a.aB & ~this.a.x;
        this.a.bn = this.a.K & ~this.a.bt;
        this.a.bn = this.a.bt ^ this.a.bn;
        this.a.bn = this.a.S | this.a.bn;
        this.a.bn = this.a.aS ^ this.a.bn;
        this.a.bq = this.a.bn ^ this.a.bq;
        this.a.bW = this.a.bq ^ this.a.bW;
        // r receives the bW chain result; the earlier statements that read r used its value from
        // before this update.
        this.a.r = this.a.bW ^ this.a.r;
        this.a.bx = this.a.L & ~this.a.bx;
        this.a.bx = this.a.aE ^ this.a.bx;
        this.a.bv = this.a.bx ^ this.a.bv;
        // e is updated from the bv chain; the block that follows splits e against A and Q and
        // masks the pieces with ag and m.
        this.a.e = this.a.bv ^ this.a.e;
        this.a.bT = this.a.e | this.a.bT;
        this.a.bT = this.a.bX ^ this.a.bT;
        this.a.bT = this.a.m & ~this.a.bT;
        this.a.bX = this.a.A & this.a.e;
        this.a.bv = this.a.e & ~this.a.bX;
        this.a.bx = this.a.Q | this.a.bv;
        this.a.bx = this.a.bX ^ this.a.bx;
        this.a.aE = this.a.ag | this.a.bx;
        this.a.bW = this.a.ag | this.a.bv;
        this.a.av = this.a.bv ^ this.a.av;
        this.a.bv = this.a.bv ^ this.a.Q;
        this.a.bq = this.a.Q | this.a.bX;
        this.a.bq = this.a.e ^ this.a.bq;
        this.a.aV = this.a.bX ^ this.a.aV;
        this.a.aV = this.a.ag | this.a.aV;
        this.a.aV = this.a.bq ^ this.a.aV;
        this.a.bq = this.a.Q | this.a.bX;
        this.a.bq = this.a.bX ^ this.a.bq;
        this.a.bq = this.a.ag | this.a.bq;
        this.a.bn = this.a.Q | this.a.bX;
        this.a.aS = this.a.aX & this.a.e;
        this.a.aS = this.a.cc ^ this.a.aS;
        this.a.aS = this.a.m & ~this.a.aS;
        this.a.bt = this.a.e & ~this.a.Q;
        this.a.aD = this.a.ag | this.a.bt;
        this.a.aD = this.a.bv ^ this.a.aD;
        this.a.aX = this.a.aX & ~this.a.e;
        this.a.aX = this.a.bH ^ this.a.aX;
        this.a.bT = this.a.aX ^ this.a.bT;
        this.a.cc = this.a.e | this.a.cc;
        this.a.cc = this.a.bm ^ this.a.cc;
        this.a.bm = this.a.A & ~this.a.e;
        this.a.aZ = this.a.e | this.a.aZ;
        this.a.aZ = this.a.bQ ^ this.a.aZ;
        this.a.aS = this.a.aZ ^ this.a.aS;
        this.a.bE = this.a.bE & this.a.e;
        this.a.bE = this.a.bH ^ this.a.bE;
        this.a.bH = this.a.A ^ this.a.e;
        this.a.bn = this.a.bH ^ this.a.bn;
        this.a.bn = this.a.bn & ~this.a.ag;
        this.a.aZ = this.a.bH & ~this.a.Q;
        this.a.aX = this.a.Q | this.a.bH;
        this.a.aX = this.a.bm ^ this.a.aX;
        this.a.au = this.a.aX ^ this.a.au;
        this.a.aX = this.a.bH & ~this.a.Q;
        this.a.aX = this.a.A ^ this.a.aX;
        this.a.aU = this.a.aU & ~this.a.e;
        this.a.aU = this.a.bQ ^ this.a.aU;
        this.a.aU = this.a.m & this.a.aU;
        this.a.aU = this.a.cc ^ this.a.aU;
        this.a.cc = this.a.ag & ~this.a.aU;
        this.a.cc = this.a.bT ^ this.a.cc;
        this.a.al = this.a.cc ^ this.a.al;
        this.a.aU = this.a.aU & ~this.a.ag;
        this.a.aU = this.a.bT ^ this.a.aU;
        // ab is updated. aU, bT and cc all get ab | D; cc is then XORed with D, leaving ab & ~D,
        // and bQ gets D ^ ab.
        this.a.ab = this.a.aU ^ this.a.ab;
        this.a.aU = this.a.ab | this.a.D;
        this.a.bT = this.a.ab | this.a.D;
        this.a.cc = this.a.ab | this.a.D;
        this.a.cc = this.a.D ^ this.a.cc;
        this.a.bQ = this.a.D ^ this.a.ab;
        this.a.aW = this.a.aW & ~this.a.e;
        this.a.aW = this.a.cg ^ this.a.aW;
        this.a.aW = this.a.m & this.a.aW;
        this.a.aW = this.a.bE ^ this.a.aW;
        this.a.bE = this.a.ag | this.a.aW;
        this.a.bE = this.a.aS ^ this.a.bE;
        // J is updated. bE = d & ~J, so cg = d & ~bE is d & J, the same value bm gets; aO becomes
        // d | (J & ~d), which is d | J.
        this.a.J = this.a.bE ^ this.a.J;
        this.a.bE = this.a.d & ~this.a.J;
        this.a.cg = this.a.d & ~this.a.bE;
        this.a.bm = this.a.J & this.a.d;
        this.a.bv = this.a.J & ~this.a.d;
        this.a.aO = this.a.d | this.a.bv;
        this.a.ax = this.a.bv & this.a.l;
        this.a.be = this.a.bv & this.a.l;
        this.a.aN = this.a.J ^ this.a.d;
        this.a.ch = this.a.J | this.a.d;
        this.a.aJ = this.a.l & ~this.a.ch;
        this.a.bw = this.a.l & ~this.a.ch;
        this.a.cf = this.a.ch & this.a.l;
        this.a.aW = this.a.aW & this.a.ag;
        this.a.aW = this.a.aS ^ this.a.aW;
        // X receives the aW chain result; aW is then reused as scratch for several e, A and Q
        // combinations.
        this.a.X = this.a.aW ^ this.a.X;
        this.a.aW = this.a.e & ~this.a.Q;
        this.a.aW = this.a.bH ^ this.a.aW;
        this.a.bq = this.a.aW ^ this.a.bq;
        this.a.aW = this.a.e & ~this.a.A;
        this.a.aS = this.a.aW & ~this.a.Q;
        this.a.aS = this.a.bX ^ this.a.aS;
        this.a.bZ = this.a.aW & ~this.a.Q;
        this.a.bZ = this.a.aW ^ this.a.bZ;
        this.a.bn = this.a.bZ ^ this.a.bn;
        this.a.aW = this.a.aW & ~this.a.Q;
        this.a.aW = this.a.bH ^ this.a.aW;
        this.a.aE = this.a.aW ^ this.a.aE;
        this.a.aW = this.a.e & ~this.a.Q;
        this.a.aW = this.a.bX ^ this.a.aW;
        this.a.aW = this.a.aW & ~this.a.ag;
        this.a.bX = this.a.e | this.a.A;
        this.a.aW = this.a.bX ^ this.a.aW;
        this.a.bH = this.a.bX & ~this.a.Q;
        this.a.bH = this.a.bX ^ this.a.bH;
        this.a.bH = this.a.ag & this.a.bH;
        this.a.bH = this.a.bt ^ this.a.bH;
        this.a.bt = this.a.Q | this.a.bX;
        this.a.bt = this.a.bX ^ this.a.bt;
        this.a.bZ = this.a.ag | this.a.bt;
        this.a.bZ = this.a.bx ^ this.a.bZ;
        this.a.bW = this.a.bt ^ this.a.bW;
        this.a.bx = this.a.bt & this.a.ag;
        this.a.bC = this.a.bX & ~this.a.e;
        this.a.aH = this.a.bC ^ this.a.aH;
        this.a.bx = this.a.bC ^ this.a.bx;
        this.a.bC = this.a.ag | this.a.bC;
        this.a.bC = this.a.bt ^ this.a.bC;
        this.a.aZ = this.a.bX ^ this.a.aZ;
        this.a.aZ = this.a.ag | this.a.aZ;
        this.a.aZ = this.a.av ^ this.a.aZ;
        this.a.aP = this.a.L & ~this.a.aP;
        this.a.aP = this.a.aK ^ this.a.aP;
        this.a.aw = this.a.aP ^ this.a.aw;
        // c is updated from the aw chain; the long block that follows splits c against O, y and G
        // into many separately held pieces.
        this.a.c = this.a.aw ^ this.a.c;
        this.a.aw = this.a.A & ~this.a.c;
        this.a.aw = this.a.c ^ this.a.aw;
        this.a.aP = this.a.c & ~this.a.O;
        this.a.aK = this.a.c ^ this.a.O;
        this.a.av = this.a.c & ~this.a.y;
        this.a.bX = this.a.av & ~this.a.O;
        this.a.bs = this.a.av ^ this.a.bs;
        this.a.bs = this.a.G & ~this.a.bs;
        this.a.av = this.a.c & ~this.a.k;
        this.a.bt = this.a.O | this.a.c;
        this.a.bI = this.a.y & this.a.c;
        this.a.aL = this.a.bI & ~this.a.O;
        this.a.bX = this.a.bI ^ this.a.bX;
        this.a.bX = this.a.G | this.a.bX;
        this.a.bt = this.a.bI ^ this.a.bt;
        this.a.bt = this.a.bt ^ this.a.G;
        this.a.bU = this.a.c & ~this.a.bI;
        this.a.bh = this.a.O | this.a.bU;
        this.a.bg = this.a.bh & ~this.a.G;
        this.a.bh = this.a.bh | this.a.G;
        this.a.aP = this.a.bU ^ this.a.aP;
        this.a.bd = this.a.bI & ~this.a.G;
        this.a.aA = this.a.c & ~this.a.G;
        this.a.bk = this.a.y & ~this.a.c;
        this.a.bl = this.a.bk & ~this.a.O;
        this.a.bB = this.a.bk & ~this.a.O;
        this.a.bB = this.a.c ^ this.a.bB;
        this.a.bB = this.a.G & this.a.bB;
        this.a.bB = this.a.bU ^ this.a.bB;
        this.a.aR = this.a.bk ^ this.a.aR;
        this.a.aR = this.a.aR & ~this.a.G;
        this.a.bk = this.a.y | this.a.c;
        this.a.bl = this.a.bk ^ this.a.bl;
        this.a.aA = this.a.bl ^ this.a.aA;
        this.a.bl = this.a.O | this.a.bk;
        this.a.bl = this.a.bI ^ this.a.bl;
        this.a.bl = this.a.bl | this.a.G;
        this.a.bl = this.a.bk ^ this.a.bl;
        this.a.bk = this.a.O | this.a.bk;
        this.a.bs = this.a.bk ^ this.a.bs;
        this.a.bd = this.a.bk ^ this.a.bd;
        this.a.bk = this.a.bk | this.a.G;
        this.a.bI = this.a.c & ~this.a.O;
        this.a.ar = this.a.bI & ~this.a.G;
        this.a.ar = this.a.aK ^ this.a.ar;
        this.a.aK = this.a.y ^ this.a.c;
        this.a.as = this.a.O | this.a.aK;
        this.a.as = this.a.as | this.a.G;
        this.a.bP = this.a.O | this.a.aK;
        this.a.bP = this.a.c ^ this.a.bP;
        this.a.as = this.a.bP ^ this.a.as;
        this.a.n = this.a.aK ^ this.a.n;
        this.a.bk = this.a.n ^ this.a.bk;
        this.a.n = this.a.aK & ~this.a.O;
        this.a.n = this.a.G & this.a.n;
        this.a.n = this.a.bI ^ this.a.n;
        this.a.ap = this.a.aK ^ this.a.ap;
        this.a.aR = this.a.ap ^ this.a.aR;
        this.a.aL = this.a.aK ^ this.a.aL;
        this.a.bX = this.a.aL ^ this.a.bX;
        this.a.aK = this.a.aK ^ this.a.O;
        this.a.bg = this.a.aK ^ this.a.bg;
        this.a.bj = this.a.bj & ~this.a.L;
        this.a.bj = this.a.bD ^ this.a.bj;
        this.a.bA = this.a.bj & ~this.a.bA;
        this.a.bA = this.a.bK ^ this.a.bA;
        this.a.bK = this.a.ah & this.a.bA;
        this.a.bK = this.a.s ^ this.a.bK;
        this.a.I = this.a.bK ^ this.a.I;
        this.a.aZ = this.a.I | this.a.aZ;
        this.a.aZ = this.a.aH ^ this.a.aZ;
        this.a.bC = this.a.bC & ~this.a.I;
        this.a.bC = this.a.bx ^ this.a.bC;
        this.a.bC = this.a.Y & ~this.a.bC;
        this.a.bx = this.a.A & this.a.I;
        this.a.aH = this.a.bx & ~this.a.k;
        this.a.bK = this.a.I | this.a.c;
        this.a.bj = this.a.bK | this.a.k;
        this.a.bD = this.a.bK & ~this.a.c;
        this.a.aK = this.a.A & ~this.a.bD;
        this.a.aL = this.a.A & ~this.a.bD;
        this.a.bD = this.a.A & ~this.a.bD;
        this.a.bD = this.a.c ^ this.a.bD;
        this.a.bD = this.a.bD & ~this.a.k;
        this.a.ap = this.a.A & ~this.a.bK;
        this.a.ap = this.a.k | this.a.ap;
        this.a.bI = this.a.c & this.a.I;
        this.a.aL = this.a.bI ^ this.a.aL;
        this.a.bP = this.a.aL & ~this.a.k;
        this.a.cb = this.a.c & ~this.a.bI;
        this.a.at = this.a.A & this.a.bI;
        this.a.at = this.a.bI ^ this.a.at;
        this.a.bj = this.a.at ^ this.a.bj;
        this.a.bW = this.a.bW & ~this.a.I;
        this.a.bW = this.a.aD ^ this.a.bW;
        this.a.bW = this.a.Y & ~this.a.bW;
        this.a.bW = this.a.aZ ^ this.a.bW;
        // V is updated from the bW chain, and bW is reused as V & an while an still holds F | ad.
        this.a.V = this.a.bW ^ this.a.V;
        this.a.bW = this.a.V & this.a.an;
        this.a.aX = this.a.aX & ~this.a.I;
        this.a.aX = this.a.bH ^ this.a.aX;
        this.a.aX = this.a.Y & ~this.a.aX;
        this.a.bH = this.a.I & ~this.a.c;
        this.a.aZ = this.a.A & this.a.bH;
        this.a.aZ = this.a.bI ^ this.a.aZ;
        this.a.aH = this.a.aZ ^ this.a.aH;
        this.a.aH = this.a.aI & this.a.aH;
        this.a.aH = this.a.bj ^ this.a.aH;
        this.a.aH = this.a.aH & ~this.a.bb;
        this.a.aZ = this.a.aI & this.a.aZ;
        this.a.bj = this.a.A & this.a.bH;
        this.a.bj = this.a.bK ^ this.a.bj;
        this.a.bj = this.a.bj | this.a.k;
        this.a.bj = this.a.aw ^ this.a.bj;
        this.a.bj = this.a.aI & ~this.a.bj;
        this.a.aS = this.a.I | this.a.aS;
        this.a.aS = this.a.bq ^ this.a.aS;
        this.a.aX = this.a.aS ^ this.a.aX;
        // v is updated. aS and aX both become D & ~(f ^ v); aX overwrites itself after aS has read
        // the same expression.
        this.a.v = this.a.aX ^ this.a.v;
        this.a.aX = this.a.f ^ this.a.v;
        this.a.aS = this.a.D & ~this.a.aX;
        this.a.aX = this.a.D & ~this.a.aX;
        // With the next statement bq becomes f | v: bits of v outside f, XOR f, restores all of f.
        this.a.bq = this.a.v & ~this.a.f;
        this.a.bq = this.a.f ^ this.a.bq;
        this.a.aw = this.a.A & ~this.a.I;
        this.a.aw = this.a.bI ^ this.a.aw;
        this.a.bP = this.a.aw ^ this.a.bP;
        this.a.bP = this.a.aI & ~this.a.bP;
        this.a.aw = this.a.A & ~this.a.I;
        this.a.aw = this.a.c ^ this.a.aw;
        this.a.aw = this.a.aw & ~this.a.k;
        this.a.aw = this.a.aL ^ this.a.aw;
        this.a.aw = this.a.aI & this.a.aw;
        this.a.aL = this.a.c & ~this.a.I;
        this.a.bI = this.a.A & this.a.aL;
        this.a.bI = this.a.I ^ this.a.bI;
        this.a.bI = this.a.bI | this.a.k;
        this.a.bK = this.a.aL ^ this.a.A;
        this.a.aD = this.a.k & this.a.bK;
        this.a.aD = this.a.bx ^ this.a.aD;
        this.a.aD = this.a.aI & this.a.aD;
        this.a.bx = this.a.bK & ~this.a.k;
        this.a.av = this.a.bK ^ this.a.av;
        this.a.aw = this.a.av ^ this.a.aw;
        this.a.aw = this.a.aw & ~this.a.bb;
        this.a.aL = this.a.A & this.a.aL;
        this.a.bI = this.a.aL ^ this.a.bI;
        this.a.bI = this.a.aI & this.a.bI;
        this.a.aL = this.a.I ^ this.a.c;
        this.a.av = this.a.A & ~this.a.aL;
        this.a.av = this.a.bH ^ this.a.av;
        this.a.av = this.a.k & this.a.av;
        this.a.av = this.a.at ^ this.a.av;
        this.a.av = this.a.aI & ~this.a.av;
        this.a.bx = this.a.aL ^ this.a.bx;
        this.a.aD = this.a.bx ^ this.a.aD;
        this.a.aD = this.a.aD | this.a.bb;
        this.a.bx = this.a.aL ^ this.a.k;
        this.a.bP = this.a.bx ^ this.a.bP;
        this.a.aw = this.a.bP ^ this.a.aw;
        // N is updated from the aw chain. Everything after combines N with F, V, aj and al, and
        // every read of an before it is XORed with N further down sees F | ad.
        this.a.N = this.a.aw ^ this.a.N;
        this.a.aw = this.a.N | this.a.F;
        this.a.aw = this.a.aw & ~this.a.V;
        this.a.bP = this.a.F & ~this.a.N;
        this.a.bW = this.a.bP ^ this.a.bW;
        this.a.bW = this.a.al & ~this.a.bW;
        this.a.bP = this.a.N | this.a.F;
        this.a.bP = this.a.an ^ this.a.bP;
        this.a.bx = this.a.bP & this.a.V;
        this.a.bP = this.a.bP & this.a.V;
        this.a.at = this.a.N | this.a.F;
        this.a.at = this.a.bV ^ this.a.at;
        this.a.bH = this.a.V & ~this.a.at;
        this.a.bG = this.a.N | this.a.bG;
        this.a.bG = this.a.F ^ this.a.bG;
        this.a.by = this.a.aj & ~this.a.N;
        this.a.by = this.a.aj ^ this.a.by;
        this.a.ce = this.a.by & ~this.a.F;
        this.a.aQ = this.a.by & ~this.a.x;
        this.a.aq = this.a.an & ~this.a.N;
        this.a.aq = this.a.aT ^ this.a.aq;
        this.a.bP = this.a.aq ^ this.a.bP;
        this.a.bP = this.a.al & ~this.a.bP;
        this.a.aq = this.a.N | this.a.aj;
        this.a.aq = this.a.aj ^ this.a.aq;
        this.a.ay = this.a.aq & this.a.F;
        this.a.aq = this.a.aq & this.a.F;
        this.a.am = this.a.N | this.a.bL;
        this.a.aC = this.a.V | this.a.am;
        this.a.aC = this.a.at ^ this.a.aC;
        this.a.bW = this.a.aC ^ this.a.bW;
        this.a.bx = this.a.am ^ this.a.bx;
        this.a.bx = this.a.al & ~this.a.bx;
        this.a.bL = this.a.N | this.a.bL;
        this.a.bL = this.a.an ^ this.a.bL;
        this.a.bH = this.a.bL ^ this.a.bH;
        this.a.am = this.a.F & ~this.a.N;
        this.a.am = this.a.bM ^ this.a.am;
        this.a.am = this.a.am & ~this.a.V;
        this.a.am = this.a.bL ^ this.a.am;
        this.a.am = this.a.al & this.a.am;
        this.a.aC = this.a.az & ~this.a.N;
        this.a.aC = this.a.ad ^ this.a.aC;
        this.a.aw = this.a.aC ^ this.a.aw;
        this.a.bP = this.a.aw ^ this.a.bP;
        this.a.aw = this.a.az & ~this.a.N;
        this.a.at = this.a.N | this.a.aj;
        this.a.at = this.a.F & ~this.a.at;
        this.a.at = this.a.x | this.a.at;
        this.a.bu = this.a.N | this.a.an;
        this.a.ae = this.a.N | this.a.aT;
        this.a.ae = this.a.bV ^ this.a.ae;
        this.a.ae = this.a.V & ~this.a.ae;
        this.a.ae = this.a.bu ^ this.a.ae;
        this.a.am = this.a.ae ^ this.a.am;
        // an switches from F | ad to (F | ad) ^ N masked by V; the reads of an above must come
        // before this step.
        this.a.an = this.a.an ^ this.a.N;
        this.a.an = this.a.an & this.a.V;
        this.a.ae = this.a.N | this.a.aT;
        this.a.ae = this.a.aT ^ this.a.ae;
        this.a.an = this.a.ae ^ this.a.an;
        this.a.an = this.a.al & this.a.an;
        this.a.bu = this.a.ae & ~this.a.V;
        this.a.bu = this.a.bL ^ this.a.bu;
        this.a.bx = this.a.bu ^ this.a.bx;
        this.a.az = this.a.az & ~this.a.N;
        this.a.az = this.a.bV ^ this.a.az;
        this.a.bV = this.a.V & ~this.a.az;
        this.a.bV = this.a.bG ^ this.a.bV;
        this.a.bG = this.a.N | this.a.ad;
        this.a.bG = this.a.V & ~this.a.bG;
        this.a.bG = this.a.aC ^ this.a.bG;
        this.a.an = this.a.bG ^ this.a.an;
        this.a.bG = this.a.N | this.a.aj;
        this.a.aC = this.a.V & ~this.a.N;
        this.a.aC = this.a.aw ^ this.a.aC;
        this.a.aC = this.a.al & ~this.a.aC;
        this.a.aC = this.a.bV ^ this.a.aC;
        this.a.bV = this.a.aj ^ this.a.N;
        this.a.ce = this.a.bV ^ this.a.ce;
        this.a.ce = this.a.x | this.a.ce;
        this.a.aT = this.a.aT ^ this.a.N;
        this.a.aT = this.a.aT & this.a.V;
        this.a.aT = this.a.ae ^ this.a.aT;
        this.a.aT = this.a.al & ~this.a.aT;
        this.a.aT = this.a.bH ^ this.a.aT;
        this.a.bH = this.a.bM ^ this.a.N;
        this.a.bH = this.a.V & ~this.a.bH;
        this.a.bH = this.a.az ^ this.a.bH;
        this.a.bH = this.a.al & this.a.bH;
        this.a.bM = this.a.bM & ~this.a.N;
        this.a.bM = this.a.F ^ this.a.bM;
        this.a.bM = this.a.V & ~this.a.bM;
        this.a.bH = this.a.bM ^ this.a.bH;
        this.a.bM = this.a.aj & ~this.a.N;
        this.a.bM = this.a.F | this.a.bM;
        this.a.bM = this.a.bV ^ this.a.bM;
        this.a.bM = this.a.x | this.a.bM;
        this.a.aK = this.a.aL ^ this.a.aK;
        this.a.ap = this.a.aK ^ this.a.ap;
        this.a.bj = this.a.ap ^ this.a.bj;
        this.a.ap = this.a.k & this.a.aL;
        this.a.ap = this.a.bK ^ this.a.ap;
        this.a.bI = this.a.ap ^ this.a.bI;
        this.a.aD = this.a.bI ^ this.a.aD;
        // R is updated from the aD chain; the block that follows splits R against f, bi, bz and bo
        // and masks with br, J and B.
        this.a.R = this.a.aD ^ this.a.R;
        this.a.aD = this.a.bF & ~this.a.R;
        this.a.bI = this.a.bF & ~this.a.R;
        this.a.bI = this.a.cd ^ this.a.bI;
        this.a.ap = this.a.br & this.a.bI;
        this.a.bK = this.a.bi & ~this.a.R;
        this.a.bK = this.a.br & this.a.bK;
        this.a.aK = this.a.bz & ~this.a.R;
        this.a.aK = this.a.ci ^ this.a.aK;
        this.a.aK = this.a.J & ~this.a.aK;
        this.a.az = this.a.R | this.a.f;
        this.a.az = this.a.Z ^ this.a.az;
        this.a.az = this.a.br & this.a.az;
        this.a.ae = this.a.f & ~this.a.R;
        this.a.ae = this.a.Z ^ this.a.ae;
        this.a.aw = this.a.f & ~this.a.R;
        this.a.aw = this.a.bF ^ this.a.aw;
        this.a.aw = this.a.br & this.a.aw;
        this.a.bu = this.a.f & ~this.a.R;
        this.a.bu = this.a.cd ^ this.a.bu;
        this.a.aw = this.a.bu ^ this.a.aw;
        this.a.aw = this.a.J & ~this.a.aw;
        this.a.bu = this.a.R | this.a.bi;
        this.a.bL = this.a.br & ~this.a.bu;
        this.a.ba = this.a.bz ^ this.a.R;
        this.a.bK = this.a.ba ^ this.a.bK;
        this.a.ba = this.a.bF & ~this.a.R;
        this.a.ba = this.a.f ^ this.a.ba;
        this.a.ba = this.a.ba | this.a.br;
        this.a.ba = this.a.ae ^ this.a.ba;
        this.a.bJ = this.a.bo ^ this.a.R;
        this.a.bJ = this.a.br & this.a.bJ;
        this.a.bJ = this.a.aD ^ this.a.bJ;
        this.a.bJ = this.a.J & ~this.a.bJ;
        this.a.bJ = this.a.ba ^ this.a.bJ;
        this.a.ba = this.a.R | this.a.bo;
        this.a.ba = this.a.br & this.a.ba;
        this.a.ba = this.a.bI ^ this.a.ba;
        this.a.aK = this.a.ba ^ this.a.aK;
        this.a.ba = this.a.f & ~this.a.R;
        this.a.ba = this.a.bo ^ this.a.ba;
        this.a.ba = this.a.br & ~this.a.ba;
        this.a.bz = this.a.bz & ~this.a.R;
        this.a.bz = this.a.bF ^ this.a.bz;
        this.a.bF = this.a.R | this.a.f;
        this.a.bF = this.a.bi ^ this.a.bF;
        this.a.bF = this.a.bF | this.a.br;
        this.a.bF = this.a.bu ^ this.a.bF;
        this.a.bF = this.a.J & this.a.bF;
        this.a.bF = this.a.bK ^ this.a.bF;
        this.a.bF = this.a.B & ~this.a.bF;
        this.a.cd = this.a.R | this.a.cd;
        this.a.cd = this.a.bi ^ this.a.cd;
        this.a.ap = this.a.cd ^ this.a.ap;
        this.a.cd = this.a.ci ^ this.a.R;
        this.a.bK = this.a.br & this.a.cd;
        this.a.bK = this.a.ae ^ this.a.bK;
        this.a.ae = this.a.cd ^ this.a.br;
        this.a.aw = this.a.ae ^ this.a.aw;
        this.a.bF = this.a.aw ^ this.a.bF;
        // bF takes a final XOR with aI after its R based chain, and is not rewritten again in this
        // pass.
        this.a.bF = this.a.bF ^ this.a.aI;
        this.a.cd = this.a.br & ~this.a.cd;
        this.a.cd = this.a.bz ^ this.a.cd;
        this.a.cd = this.a.J & this.a.cd;
        this.a.cd = this.a.ci ^ this.a.cd;
        this.a.cd = this.a.B & ~this.a.cd;
        this.a.ci = this.a.f & ~this.a.R;
        this.a.ci = this.a.f ^ this.a.ci;
        this.a.ba = this.a.ci ^ this.a.ba;
        this.a.ba = this.a.J & ~this.a.ba;
        this.a.ba = this.a.ap ^ this.a.ba;
        this.a.cd = this.a.ba ^ this.a.cd;
        // U receives the result of the cd and ba chains; earlier steps that masked with U read its
        // value from before this update.
        this.a.U = this.a.cd ^ this.a.U;
        this.a.cd = this.a.R | this.a.Z;
        this.a.cd = this.a.bi ^ this.a.cd;
        this.a.az = this.a.cd ^ this.a.az;
        this.a.az = this.a.J & ~this.a.az;
        this.a.az = this.a.bK ^ this.a.az;
        this.a.az = this.a.az & this.a.B;
        this.a.az = this.a.bJ ^ this.a.az;
        // g is updated only here, so every earlier use of g in this pass, including the long ai
        // block, read its value from before the call.
        this.a.g = this.a.az ^ this.a.g;
        this.a.az = this.a.R | this.a.f;
        this.a.bL = this.a.az ^ this.a.bL;
        this.a.bo = this.a.bo & ~this.a.R;
        this.a.bo = this.a.J & this.a.bo;
        this.a.bo = this.a.bL ^ this.a.bo;
        this.a.bo = this.a.B & this.a.bo;
        this.a.bo = this.a.aK ^ this.a.bo;
        // u receives the result of the bo chain, which is built from R, J and B.
        this.a.u = this.a.bo ^ this.a.u;
        this.a.aL = this.a.A & this.a.aL;
        this.a.aL = this.a.cb ^ this.a.aL;
        this.a.aZ = this.a.aL ^ this.a.aZ;
        this.a.aZ = this.a.bb | this.a.aZ;
        this.a.aZ = this.a.bj ^ this.a.aZ;
        // T is updated last among the main outputs. bj becomes (ab | T) & ~D, aL becomes ab & ~T
        // and cb becomes T & ~ab, left in place for whatever reads the o object next.
        this.a.T = this.a.aZ ^ this.a.T;
        this.a.aZ = this.a.T | this.a.D;
        this.a.bj = this.a.ab | this.a.aZ;
        this.a.bj = this.a.D ^ this.a.bj;
        this.a.aL = this.a.ab | this.a.T;
        this.a.aL = this.a.T ^ this.a.aL;
        this.a.cb = this.a.T & ~this.a.ab;
    }
}
