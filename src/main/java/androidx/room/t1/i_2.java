/*
 * Gives a default for every callback of the generic visitor m_2: each method hands its node
 * straight to visitChildren from ANTLR's AbstractParseTreeVisitor, so a walk descends through the
 * whole tree without acting on any node. A subclass overrides only the callbacks it needs and
 * inherits this pass-through behaviour for the rest. Results flow upward: each child's accept call
 * returns a value, aggregateResult folds it into a running result, and that result becomes the
 * parent's return value. No fields are kept here, so any state a walk needs belongs to the
 * subclass.
 */
package androidx.room.t1;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Visitor for parse trees produced by {@link l_2} that visits the children of
 * every node.
 *
 * @param <T> the return type of the visit operation
 */
public class i_2<T> extends AbstractParseTreeVisitor<T>
        implements m_2<T> {

    /**
     * Every method below has this same shape. To change how all defaults behave, override
     * visitChildren, defaultResult or aggregateResult instead of editing each method.
     */
    @Override
    public T A(l_2.p_2 ctx) {
        // visitChildren starts from defaultResult(), which is null unless overridden. For each
        // child it checks shouldVisitNextChild, calls the child's accept with this visitor, and
        // merges the answer with aggregateResult. With the inherited aggregateResult the last
        // child wins: children returning 1, 2 and 3 give 3, and a node with no children returns
        // null.
        return visitChildren(ctx);
    }

    /**
     * An override that returns without calling visitChildren or the super method ends the descent
     * at that node, so no node beneath it is visited.
     */
    @Override
    public T A0(l_2.o1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T B(l_2.x ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T B0(l_2.w0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T C(l_2.e0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T C0(l_2.s0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T D(l_2.r1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T D0(l_2.p1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T E(l_2.o_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T E0(l_2.k0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T F(l_2.f0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T G(l_2.n0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T H(l_2.e1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T I(l_2.v ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T J(l_2.l1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T K(l_2.h0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T L(l_2.h1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T M(l_2.z ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T N(l_2.j0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T O(l_2.d ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T P(l_2.x0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T Q(l_2.a0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T R(l_2.n_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T S(l_2.t0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T T(l_2.s1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T U(l_2.l_3 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T V(l_2.f1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T W(l_2.c2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T X(l_2.c ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T Y(l_2.p0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T Z(l_2.b1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T a(l_2.a2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T a0(l_2.b2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T b(l_2.d2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T b0(l_2.j_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T c(l_2.z0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T c0(l_2.z1 ctx) {
        return visitChildren(ctx);
    }

    /**
     * The parameter is written l_2.m_2 because a bare m_2 in this package means the visitor
     * interface this class implements, not the nested type.
     */
    @Override
    public T d(l_2.m_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T d0(l_2.v1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T e(l_2.q1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T e0(l_2.q0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T f(l_2.i0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T f0(l_2.y0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T g(l_2.w ctx) {
        return visitChildren(ctx);
    }

    /**
     * The qualifier matters here: inside this class a bare i_2 names the class itself, so dropping
     * l_2 would change the parameter type and the method would no longer override.
     */
    @Override
    public T g0(l_2.i_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T h(l_2.v0 ctx) {
        return visitChildren(ctx);
    }

    /**
     * As with g0, l_2.k_2 must stay qualified, since a bare k_2 in this package is the listener
     * interface.
     */
    @Override
    public T h0(l_2.k_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T i(l_2.u1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T i0(l_2.b ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T j(l_2.a ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T j0(l_2.u0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T k(l_2.d0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T k0(l_2.w1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T l(l_2.g ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T l0(l_2.e ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T m(l_2.r_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T m0(l_2.c0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T n(l_2.y ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T n0(l_2.u ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T o(l_2.h ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T o0(l_2.c1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T p(l_2.t ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T p0(l_2.x1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T q(l_2.j1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T q0(l_2.g0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T r(l_2.r0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T r0(l_2.f ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T s(l_2.m1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T s0(l_2.e2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T t(l_2.a1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T t0(l_2.q_2 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T u(l_2.o0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T u0(l_2.t1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T v(l_2.y1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T v0(l_2.n1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T w(l_2.m0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T w0(l_2.b0 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T x(l_2.k1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T x0(l_2.g1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T y(l_2.s ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T y0(l_2.d1 ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T z(l_2.i1 ctx) {
        return visitChildren(ctx);
    }

    /**
     * A subclass can also override shouldVisitNextChild to stop sibling iteration early, for
     * example once a result is found. That change affects every method in this class alike,
     * because all of them go through visitChildren.
     */
    @Override
    public T z0(l_2.l0 ctx) {
        return visitChildren(ctx);
    }
}
