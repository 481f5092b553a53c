/*
 * Tracks the focus state of one focus target and reacts when that state has to change. When
 * observed focus properties change, updateFocusState collects them again. If an Active or Captured
 * target can no longer take focus, it clears focus through the owner, and a changed state then
 * invalidates the target. collectFocusProperties and notifyFocusLost both walk upward through
 * ancestor modifier nodes and layout nodes. onReset gives up held focus or notifies ancestors so
 * the node can be reused.
 */
package androidx.compose.ui.focus

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusStateImpl.Active
import androidx.compose.ui.focus.FocusStateImpl.ActiveParent
import androidx.compose.ui.focus.FocusStateImpl.Captured
import androidx.compose.ui.focus.FocusStateImpl.Inactive
import androidx.compose.ui.layout.BeyondBoundsLayout
import androidx.compose.ui.layout.ModifierLocalBeyondBoundsLayout
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.Nodes
import androidx.compose.ui.node.ObserverModifierNode
import androidx.compose.ui.node.and
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.node.requireOwner

internal class FocusTargetModifierNode() : Modifier.Node(), ObserverModifierNode,
    ModifierLocalModifierNode {
    /**
     * Starts Inactive; written by setFocusState and by onReset, which drops ActiveParent back to
     * Inactive.
     */
    private var focusState: FocusStateImpl = Inactive
    /**
     * Read from the modifier local, so it yields whatever beyond-bounds layout an ancestor
     * provides, or null.
     */
    val beyondBoundsLayoutParent: BeyondBoundsLayout?
        get() = ModifierLocalBeyondBoundsLayout.current

    fun getFocusState(): FocusState {
        return focusState
    }

    fun getFocusStateValue(): FocusStateImpl {
        return focusState
    }

    fun setFocusState(newFocusState: FocusStateImpl) {
        focusState = newFocusState
    }

    /**
     * State is compared before and after the update, so invalidateFocusTarget runs only when the
     * state differs afterwards.
     */
    override fun onObservedReadsChanged() {
        val previousFocusState: FocusState = getFocusState()
        updateFocusState()
        val currentFocusState: FocusState = getFocusState()
        if (previousFocusState != currentFocusState) {
            invalidateFocusTarget(this)
        }
    }

    fun updateFocusState() {
        val focusState: FocusState = getFocusState()
        // Only targets that hold focus need checking; ActiveParent and Inactive do nothing.
        when (focusState) {
            Active, Captured -> {
                lateinit var focusProperties: FocusProperties
                // Reading inside observeReads subscribes this node, so a later change to these
                // properties calls onObservedReadsChanged again.
                observeReads { focusProperties = collectFocusProperties() }
                if (!focusProperties.canFocus) {
                    // A target that may no longer focus gives up focus through the owner's forced
                    // clear.
                    requireOwner().focusOwner.clearFocus(force = true)
                }
            }
            ActiveParent, Inactive -> {}
        }
    }

    /** Applies the focus properties of the ancestors up to the nearest enclosing focus target. */
    fun collectFocusProperties(): FocusProperties {
        val focusProperties = FocusPropertiesImpl()
        val focusPropertyKinds: Int = Nodes.FocusProperties or Nodes.FocusTarget
        // Walking parents needs an attached node; check throws IllegalStateException otherwise.
        check(node.isAttached)
        // Starts above this node so that its own FocusTarget kind does not end the walk at once.
        var nearestAncestor: Modifier.Node? = node.parent
        var current: LayoutNode? = requireLayoutNode()
        done@ while (current != null) {
            // The head's aggregate kind set shows whether any node in this chain has either kind,
            // so chains without them are skipped whole.
            if (current.nodes.head.aggregateChildKindSet and focusPropertyKinds != 0) {
                while (nearestAncestor != null) {
                    if (nearestAncestor.kindSet and focusPropertyKinds != 0) {
                        // The nearest enclosing focus target ends the walk; properties above it
                        // are not applied to this node.
                        if (nearestAncestor.kindSet and Nodes.FocusTarget != 0) {
                            break@done
                        }
                        check(nearestAncestor is FocusPropertiesModifierNode)
                        // Ancestors are applied nearest first, so outer modifiers run after inner
                        // ones on the same FocusPropertiesImpl.
                        nearestAncestor.modifyFocusProperties(focusProperties)
                    }
                    nearestAncestor = nearestAncestor.parent
                }
            }
            current = current.parent
            // Each parent layout node is scanned from its chain tail toward its head, following
            // parent links.
            nearestAncestor = current?.nodes?.tail
        }
        return focusProperties
    }

    /** Schedules an invalidation of every ancestor focus event node that is not a focus target. */
    fun notifyFocusLost() {
        // Unlike collectFocusProperties, focus targets are skipped rather than ending the walk, so
        // event nodes are invalidated all the way to the root.
        val focusEventKinds: Int = Nodes.FocusEvent or Nodes.FocusTarget
        check(node.isAttached)
        var nearestAncestor: Modifier.Node? = node.parent
        var current: LayoutNode? = requireLayoutNode()
        while (current != null) {
            if (current.nodes.head.aggregateChildKindSet and focusEventKinds != 0) {
                while (nearestAncestor != null) {
                    if (nearestAncestor.kindSet and focusEventKinds != 0 &&
                        nearestAncestor.kindSet and Nodes.FocusTarget == 0
                    ) {
                        check(nearestAncestor is FocusEventModifierNode)
                        // Invalidation is scheduled through the owner rather than run at once.
                        requireOwner().focusOwner.scheduleInvalidation(nearestAncestor)
                    }
                    nearestAncestor = nearestAncestor.parent
                }
            }
            current = current.parent
            nearestAncestor = current?.nodes?.tail
        }
    }

    /**
     * Runs when the node is reset for reuse: held focus is cleared, otherwise ancestor event nodes
     * are told focus is gone.
     */
    override fun onReset() {
        when (getFocusState()) {
            Active,
            Captured ->
                requireOwner().focusOwner.clearFocus(force = true)
            ActiveParent ->
            {
                notifyFocusLost()
                // ActiveParent is set to Inactive directly, without clearing focus through the
                // owner.
                focusState = Inactive
            }
            Inactive ->
                notifyFocusLost()
        }
    }

    /**
     * A stateless element: update returns the same node, and equality is identity, since there is
     * a single object.
     */
    internal object FocusTargetModifierElement : ModifierNodeElement<FocusTargetModifierNode>() {
        override fun create(): FocusTargetModifierNode {
            return FocusTargetModifierNode()
        }

        override fun update(node: FocusTargetModifierNode): FocusTargetModifierNode {
            return node
        }

        override fun hashCode(): Int {
            // A fixed hash suits an object with no fields, matching its identity-based equals.
            return 1739042953
        }

        override fun equals(other: Any?): Boolean {
            return other === this
        }
    }
}
