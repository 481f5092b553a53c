/*
 * Declares one typed callback per node type from l_2, each returning a T chosen by the
 * implementer, so a single visitor can compute any kind of result while walking the tree; i_2
 * supplies pass-through defaults for all of them. Through ParseTreeVisitor it also inherits visit,
 * visitChildren, visitTerminal and visitErrorNode, which implementations must provide. For work
 * with no result, T is Void and each method returns null, the only value Void has.
 */
package androidx.room.t1;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Generic visitor for parse trees produced by {@link l_2}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface m_2<T> extends ParseTreeVisitor<T> {
    /**
     * Each method receives the node it is called for and may return anything of type T. The
     * defaults in i_2 return whatever visitChildren folds from that node's children.
     */
    T A(l_2.p_2 ctx);
    T A0(l_2.o1 ctx);
    T B(l_2.x ctx);
    T B0(l_2.w0 ctx);

    T C(l_2.e0 ctx);
    T C0(l_2.s0 ctx);

    T D(l_2.r1 ctx);
    T D0(l_2.p1 ctx);

    T E(l_2.o_2 ctx);
    T E0(l_2.k0 ctx);

    T F(l_2.f0 ctx);
    T G(l_2.n0 ctx);

    T H(l_2.e1 ctx);
    T I(l_2.v ctx);

    T J(l_2.l1 ctx);
    T K(l_2.h0 ctx);

    T L(l_2.h1 ctx);
    T M(l_2.z ctx);

    T N(l_2.j0 ctx);
    T O(l_2.d ctx);

    T P(l_2.x0 ctx);
    T Q(l_2.a0 ctx);

    T R(l_2.n_2 ctx);
    T S(l_2.t0 ctx);

    T T(l_2.s1 ctx);
    T U(l_2.l_3 ctx);

    T V(l_2.f1 ctx);
    T W(l_2.c2 ctx);

    T X(l_2.c ctx);
    T Y(l_2.p0 ctx);

    T Z(l_2.b1 ctx);
    T a(l_2.a2 ctx);
    T a0(l_2.b2 ctx);

    T b(l_2.d2 ctx);
    T b0(l_2.j_2 ctx);

    T c(l_2.z0 ctx);
    T c0(l_2.z1 ctx);

    T d(l_2.m_2 ctx);
    T d0(l_2.v1 ctx);

    T e(l_2.q1 ctx);
    T e0(l_2.q0 ctx);

    T f(l_2.i0 ctx);
    T f0(l_2.y0 ctx);

    T g(l_2.w ctx);
    T g0(l_2.i_2 ctx);

    T h(l_2.v0 ctx);
    T h0(l_2.k_2 ctx);

    T i(l_2.u1 ctx);
    T i0(l_2.b ctx);

    T j(l_2.a ctx);
    T j0(l_2.u0 ctx);

    T k(l_2.d0 ctx);
    T k0(l_2.w1 ctx);

    T l(l_2.g ctx);
    T l0(l_2.e ctx);

    T m(l_2.r_2 ctx);
    T m0(l_2.c0 ctx);

    T n(l_2.y ctx);
    T n0(l_2.u ctx);

    T o(l_2.h ctx);
    T o0(l_2.c1 ctx);

    T p(l_2.t ctx);
    T p0(l_2.x1 ctx);

    T q(l_2.j1 ctx);
    T q0(l_2.g0 ctx);

    T r(l_2.r0 ctx);
    T r0(l_2.f ctx);

    T s(l_2.m1 ctx);
    T s0(l_2.e2 ctx);

    T t(l_2.a1 ctx);
    T t0(l_2.q_2 ctx);

    T u(l_2.o0 ctx);
    T u0(l_2.t1 ctx);

    T v(l_2.y1 ctx);
    T v0(l_2.n1 ctx);

    T w(l_2.m0 ctx);
    T w0(l_2.b0 ctx);

    T x(l_2.k1 ctx);
    T x0(l_2.g1 ctx);

    T y(l_2.s ctx);
    T y0(l_2.d1 ctx);

    T z(l_2.i1 ctx);
    T z0(l_2.l0 ctx);
}
