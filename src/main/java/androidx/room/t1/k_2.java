/*
 * Declares the callbacks a listener implements to react to nodes from l_2 while a walker such as
 * ANTLR's ParseTreeWalker traverses the tree. Unlike the visitor m_2, every method returns void,
 * so a listener keeps any results in its own state instead of returning them. Because the
 * interface extends ParseTreeListener, an implementation must also supply visitTerminal,
 * visitErrorNode, enterEveryRule and exitEveryRule alongside the methods below. Many node types
 * appear in two methods, so a node's handling may be split across a pair of callbacks.
 */
package androidx.room.t1;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Listener for parse trees produced by {@link l_2}.
 */
public interface k_2 extends ParseTreeListener {
    /**
     * There are no default bodies here, so every implementation must define each method even when
     * it ignores a node type; an empty body opts out.
     */
    void A(l_2.w ctx);
    void A0(l_2.x0 ctx);
    void A1(l_2.v1 ctx);

    void B(l_2.w0 ctx);
    void B0(l_2.o_2 ctx);
    void B1(l_2.x0 ctx);

    void C(l_2.m_2 ctx);
    void C0(l_2.s1 ctx);
    void C1(l_2.u ctx);

    void D(l_2.b ctx);
    void D0(l_2.s0 ctx);
    void D1(l_2.a ctx);

    void E(l_2.h ctx);
    void E0(l_2.l0 ctx);
    void E1(l_2.r_2 ctx);

    void F(l_2.e0 ctx);
    void F0(l_2.i0 ctx);
    void F1(l_2.t ctx);

    void G(l_2.h1 ctx);
    void G0(l_2.x ctx);
    void G1(l_2.q1 ctx);

    void H(l_2.d2 ctx);
    void H0(l_2.b ctx);
    void H1(l_2.z ctx);

    void I(l_2.y1 ctx);
    void I0(l_2.c2 ctx);
    void I1(l_2.k0 ctx);

    void J(l_2.j1 ctx);
    void J0(l_2.v ctx);
    void J1(l_2.z ctx);

    void K(l_2.o0 ctx);
    void K0(l_2.y1 ctx);
    void K1(l_2.u0 ctx);

    void L(l_2.e2 ctx);
    void L0(l_2.o1 ctx);
    void L1(l_2.y0 ctx);

    void M(l_2.c0 ctx);
    void M0(l_2.f1 ctx);
    void M1(l_2.s0 ctx);

    void N(l_2.i_2 ctx);
    void N0(l_2.k1 ctx);
    /**
     * N0 and N1 both take l_2.k1. Work placed in both runs twice for the same node, so listener
     * state should be updated in only one of them or be written to tolerate both calls.
     */
    void N1(l_2.k1 ctx);

    void O(l_2.o0 ctx);
    void O0(l_2.s ctx);
    void O1(l_2.j0 ctx);

    void P(l_2.g0 ctx);
    void P0(l_2.d ctx);
    void P1(l_2.p0 ctx);

    void Q(l_2.s1 ctx);
    void Q0(l_2.t1 ctx);
    void Q1(l_2.m_2 ctx);

    void R(l_2.x1 ctx);
    void R0(l_2.n1 ctx);
    void R1(l_2.f ctx);

    void S(l_2.u ctx);
    void S0(l_2.b2 ctx);
    void S1(l_2.v ctx);

    void T(l_2.i1 ctx);
    void T0(l_2.z0 ctx);
    void T1(l_2.p_2 ctx);

    void U(l_2.n0 ctx);
    /**
     * U and U0 likewise share l_2.n0, one of several such pairs (A0 with B1, K with O, C0 with Q).
     * Do not assume any single method is the only one that sees its node type.
     */
    void U0(l_2.n0 ctx);
    void U1(l_2.c ctx);

    void V(l_2.b0 ctx);
    void V0(l_2.d1 ctx);
    void V1(l_2.l1 ctx);

    void W(l_2.b2 ctx);
    void W0(l_2.l1 ctx);
    void W1(l_2.l_3 ctx);

    void X(l_2.v0 ctx);
    void X0(l_2.t1 ctx);
    void X1(l_2.w ctx);

    void Y(l_2.j1 ctx);
    void Y0(l_2.b1 ctx);
    /**
     * The parameter stays written as l_2.k_2 because a bare k_2 here names this interface itself.
     */
    void Y1(l_2.k_2 ctx);

    void Z(l_2.q0 ctx);
    void Z0(l_2.m1 ctx);
    void Z1(l_2.i0 ctx);

    void a(l_2.f ctx);
    void a0(l_2.a2 ctx);
    void a1(l_2.e ctx);
    void a2(l_2.e0 ctx);

    void b(l_2.u1 ctx);
    void b0(l_2.m0 ctx);
    void b1(l_2.a0 ctx);
    void b2(l_2.g1 ctx);

    void c(l_2.n1 ctx);
    void c0(l_2.d ctx);
    void c1(l_2.a0 ctx);
    void c2(l_2.b0 ctx);

    void d(l_2.r_2 ctx);
    void d0(l_2.h ctx);
    void d1(l_2.x ctx);
    void d2(l_2.u1 ctx);

    void e(l_2.k_2 ctx);
    void e0(l_2.z0 ctx);
    void e1(l_2.g ctx);
    void e2(l_2.c1 ctx);

    void f(l_2.q1 ctx);
    void f0(l_2.v1 ctx);
    void f1(l_2.f0 ctx);
    void f2(l_2.s ctx);

    void g(l_2.d0 ctx);
    void g0(l_2.p1 ctx);
    void g1(l_2.e1 ctx);
    void g2(l_2.p0 ctx);

    void h(l_2.b1 ctx);
    void h0(l_2.c2 ctx);
    void h1(l_2.r0 ctx);
    void h2(l_2.e ctx);

    void i(l_2.m0 ctx);
    void i0(l_2.h1 ctx);
    void i1(l_2.l_3 ctx);
    void i2(l_2.c1 ctx);

    void j(l_2.a1 ctx);
    void j0(l_2.q_2 ctx);
    void j1(l_2.m1 ctx);
    void j2(l_2.z1 ctx);

    void k(l_2.r0 ctx);
    void k0(l_2.g1 ctx);
    void k1(l_2.a1 ctx);

    void l(l_2.p1 ctx);
    void l0(l_2.g ctx);
    void l1(l_2.o_2 ctx);

    void m(l_2.a ctx);
    void m0(l_2.j0 ctx);
    void m1(l_2.w1 ctx);

    void n(l_2.y ctx);
    void n0(l_2.q_2 ctx);
    void n1(l_2.w1 ctx);

    void o(l_2.a2 ctx);
    void o0(l_2.t0 ctx);
    void o1(l_2.k0 ctx);

    void p(l_2.h0 ctx);
    void p0(l_2.e1 ctx);
    void p1(l_2.j_2 ctx);

    void q(l_2.i1 ctx);
    void q0(l_2.g0 ctx);
    void q1(l_2.r1 ctx);

    void r(l_2.l0 ctx);
    void r0(l_2.u0 ctx);
    void r1(l_2.t ctx);

    void s(l_2.v0 ctx);
    void s0(l_2.t0 ctx);
    void s1(l_2.r1 ctx);

    void t(l_2.f0 ctx);
    void t0(l_2.z1 ctx);
    void t1(l_2.f1 ctx);

    void u(l_2.c ctx);
    void u0(l_2.e2 ctx);
    void u1(l_2.y0 ctx);

    void v(l_2.d0 ctx);
    /**
     * Likewise, l_2.i_2 must stay qualified, because a bare i_2 in this package is the
     * pass-through visitor class.
     */
    void v0(l_2.i_2 ctx);
    void v1(l_2.x1 ctx);

    void w(l_2.q0 ctx);
    void w0(l_2.n_2 ctx);
    void w1(l_2.d2 ctx);

    void x(l_2.p_2 ctx);
    void x0(l_2.y ctx);
    void x1(l_2.n_2 ctx);

    void y(l_2.d1 ctx);
    void y0(l_2.w0 ctx);
    void y1(l_2.j_2 ctx);

    void z(l_2.h0 ctx);
    void z0(l_2.c0 ctx);
    void z1(l_2.o1 ctx);
}
