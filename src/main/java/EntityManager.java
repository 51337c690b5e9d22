/*
 * Keeps the level's actors and drag groups in static fixed-size arrays, builds actors from numeric
 * kind codes, and drives each frame's physics and drawing. Both arrays are packed at the front,
 * with entityCount and groupCount marking the live region, and removal shifts later items left.
 * updateAll runs four passes over the actors in a fixed order: gravity, nudges from triggered
 * rotating platforms, each actor's own collision step, then pairwise contacts that keep only the
 * nearest hit. Level goals are condition rows counted by recordCondition and checked by
 * allConditionsMet, and both need initConditions (run by suspendAll) first, because conditionHits
 * stays null until then.
 */
import javax.microedition.lcdui.Graphics;

public final class EntityManager {
    public static boolean active = false;
    public static final int limitX = MathUtil.fromInt(176);
    /**
     * Compared with the screen height in clampToBounds.
     */
    public static final int limitY = MathUtil.fromInt(208);
    public static int entityCount;
    /**
     * Live actors fill slots 0 to entityCount-1, and each actor's entityIndex is the slot it got
     * at insertion.
     */
    public static Actor[] entities = new Actor[70];
    public static int groupCapacity = 10;
    public static int groupCount;
    /**
     * reset rebuilds this array at groupCapacity; groupCount marks the live prefix.
     */
    public static DragItem[] groups = new DragItem[groupCapacity];
    public static EntityManager instance;
    /**
     * Row layout as read below: [0] condition type, [1] and [2] operands, [3] required hit count.
     * initConditions replaces this default row.
     */
    public short[][] conditions = new short[][]{{4, 0, 0, 1}};
    public short[] conditionHits;

    /**
     * Scales the fixed-point value by 50/1024 (shift by 10), so a fixed value of 2048 becomes 100.
     */
    public static final int toPixels(int value) {
        return MathUtil.fromInt(GamePlay.toShort(value)) * 50 >> 10;
    }

    /**
     * Registers itself as the shared instance and seeds four actors of kinds 1, 30, 18 and 24,
     * each with ignoreBounds set.
     */
    public EntityManager(int screenWidth, int screenHeight) {
        instance = this;
        this.addEntity(1, 30, 73, 0, true);
        this.addEntity(30, 27, 134, 0, true);
        this.addEntity(18, 35, 104, 0, true);
        this.addEntity(24, 100, 126, 0, true);
    }

    /**
     * Maps a kind code to its actor class, with several codes sharing one class that receives the
     * code. The actor is used after the switch without a null check, so callers must pass one of
     * the listed codes.
     */
    public final Actor createEntity(int kind, int x, int y, int direction, boolean ignoreBounds) {
        Actor actor = null;
        switch (kind) {
            case 1: {
                actor = new SlidingBlock(1);
                break;
            }
            case 2: {
                actor = new CollectibleItem(2);
                break;
            }
            case 3: {
                actor = new Collectible(3);
                break;
            }
            case 4: 
            case 31: 
            case 32: 
            case 33: 
            case 34: 
            case 35: {
                actor = new Portal(kind);
                break;
            }
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                actor = new Bullet(kind);
                break;
            }
            case 13: 
            case 14: {
                actor = new MovingPlatform2(kind);
                break;
            }
            case 15: {
                actor = new Platform(15);
                break;
            }
            case 16: {
                actor = new Spike(kind);
                break;
            }
            case 17: {
                actor = new Switch(kind);
                break;
            }
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                actor = new FlipSprite(kind);
                break;
            }
            case 23: {
                actor = new Lever(23);
                break;
            }
            case 24: {
                actor = new Turret(24);
                break;
            }
            case 25: {
                actor = new PetSprite(kind);
                break;
            }
            case 26: {
                actor = new AttractorSprite(kind);
                break;
            }
            case 27: {
                actor = new Pusher(kind);
                break;
            }
            case 28: {
                actor = new MovingPlatform(28);
                break;
            }
            case 29: {
                actor = new TriggerSprite(kind);
                break;
            }
            case 30: {
                actor = new Spring(30);
                break;
            }
            case 36: 
            case 37: {
                actor = new Magnet(kind);
                break;
            }
            case 38: 
            case 39: {
                actor = new Player(kind);
                break;
            }
            case 42: {
                actor = new Door(kind);
                break;
            }
            default: {
                break;
            }
        }
        // spawn takes direction last, unlike this method's parameter order.
        actor.spawn(x, y, ignoreBounds, direction);
        return actor;
    }

    /**
     * On screens shorter than 208 pixels, shifts the actor up by the shortfall. For example, with
     * screenHeight 176, pos[1] drops by the fixed-point equivalent of 32.
     */
    public final void clampToBounds(Actor actor) {
        if (GameCanvas.screenHeight < MathUtil.toInt(limitY) && actor != null) {
            actor.pos[1] -= limitY - MathUtil.fromInt(GameCanvas.screenHeight);
        }
    }

    public final void addEntity(int kind, int x, int y, int direction, boolean ignoreBounds) {
        this.insertEntity(this.createEntity(kind, x, y, direction, ignoreBounds));
    }

    /**
     * Null actors are ignored. Otherwise the actor is height-adjusted, appended at entityCount,
     * and told its slot.
     */
    public final void insertEntity(Actor actor) {
        if (actor != null) {
            this.clampToBounds(actor);
            EntityManager.entities[EntityManager.entityCount] = actor;
            actor.entityIndex = EntityManager.entityCount;
            EntityManager.entityCount++;
        }
    }

    /**
     * Finds the actor by identity, then closes the gap by shifting later actors left. The slot for
     * the actor's kind is restocked even if it was not found, so actor must be non-null.
     */
    public final void removeEntity(Actor actor) {
        int index = -1;
        for (int i = 0; i < entityCount; i++) {
            if (entities[i] != actor) continue;
            index = i;
            break;
        }
        if (index != -1) {
            entities[index] = null;
            for (int j = index; j < entityCount - 1; j++) {
                entities[j] = entities[j + 1];
            }
            entityCount--;
        }
        GamePlay.instance.restockSlot(actor.kind);
    }

    /**
     * nodeIndices index into the linkable actors taken in array order, not into entities. For
     * example, with entities [A linkable, B not, C linkable] the list is [A, C], and index 1
     * selects C. The temporary list holds at most 10 actors.
     */
    public final void createGroup(short[] nodeIndices) {
        DragItem dragItem = new DragItem(false);
        Actor[] linkable = new Actor[10];
        int linkableCount = 0;
        for (int i2 = 0; i2 < entityCount; i2++) {
            if (!entities[i2].isLinkable()) continue;
            linkable[linkableCount] = entities[i2];
            ++linkableCount;
        }
        for (int i3 = 0; i3 < nodeIndices.length; i3++) {
            if (!linkable[nodeIndices[i3]].isLinkable()) continue;
            dragItem.addNode((Element)linkable[nodeIndices[i3]]);
        }
        this.registerGroup(dragItem);
    }

    /**
     * updateDistance runs before the group is stored, and the group's index records its slot.
     */
    public final void registerGroup(DragItem dragItem) {
        dragItem.updateDistance();
        groups[groupCount] = dragItem;
        dragItem.index = groupCount;
        groupCount++;
    }

    /**
     * Same shift-left removal as removeEntity. Slot 0 is restocked on every call.
     */
    public final void removeGroup(DragItem dragItem) {
        int index = -1;
        for (int i = 0; i < groupCount; i++) {
            if (groups[i] != dragItem) continue;
            index = i;
            break;
        }
        if (index != -1) {
            groups[index] = null;
            for (int j = index; j < groupCount - 1; j++) {
                groups[j] = groups[j + 1];
            }
            groupCount--;
        }
        GamePlay.instance.restockSlot(0);
    }

    /**
     * Drops all actor and group references and requests a collection. Conditions are left
     * untouched.
     */
    public final void reset() {
        entities = new Actor[70];
        entityCount = 0;
        groups = new DragItem[groupCapacity];
        groupCount = 0;
        System.gc();
    }

    /**
     * Resets every actor, marks every group active, then starts fresh condition counts.
     */
    public final void suspendAll() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            entities[i2].reset();
        }
        for (int i3 = 0; i3 < groupCount; i3++) {
            groups[i3].active = true;
        }
        this.initConditions();
    }

    /**
     * Saves each actor's state and recomputes each group's distance.
     */
    public final void resumeAll() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            entities[i2].saveState();
        }
        for (int i3 = 0; i3 < groupCount; i3++) {
            groups[i3].updateDistance();
        }
    }

    /**
     * Later passes see the positions changed by earlier ones in the same frame.
     */
    public final void updateAll() {
        System.currentTimeMillis();
        this.updateEntities();
        System.currentTimeMillis();
        this.applyNudges();
        System.currentTimeMillis();
        this.postUpdate();
        System.currentTimeMillis();
        this.resolveCollisions();
        System.currentTimeMillis();
    }

    /**
     * Draws hazards first, then the other actors except kind 40, then groups on top of all actors.
     */
    public final void render(Graphics graphics) {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!((actor = entities[i2]).isHazard())) continue;
            actor.paint(graphics);
        }
        for (int i3 = 0; i3 < entityCount; i3++) {
            Actor actor;
            if ((actor = entities[i3]).isHazard() || actor.kind == 40) continue;
            actor.paint(graphics);
        }
        for (int i4 = 0; i4 < groupCount; i4++) {
            groups[i4].paint(graphics);
        }
    }

    public final void updateEntities() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!(actor = entities[i2]).isPhysical() || !actor.alive) continue;
            actor.applyGravity();
        }
    }

    /**
     * isRotating actors are cast to MovingPlatform2, so that test must hold only for that class.
     * Each triggered platform nudges every alive physical actor.
     */
    public final void applyNudges() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!entities[i2].isRotating() || !entities[i2].alive) continue;
            MovingPlatform2 movingPlatform2 = (MovingPlatform2)entities[i2];
            if (!movingPlatform2.triggered) continue;
            for (int i3 = 0; i3 < entityCount; i3++) {
                if (!(actor = entities[i3]).alive || !actor.isPhysical()) continue;
                movingPlatform2.nudgeOthers(actor);
            }
        }
    }

    /**
     * Lets each alive physical actor run its own collision step before the pairwise pass.
     */
    public final void postUpdate() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!(actor = entities[i2]).isPhysical() || !actor.alive) continue;
            actor.resolveCollisions();
        }
    }

    /**
     * Movers are alive actors that are physical, hazards, or kind 28 or 25. move() runs only for
     * actors that pass those tests, and a false result skips the actor. Each mover is tested
     * against every other alive, non-hazard, overlapping actor, and only the contact nearest to
     * prevPos is applied.
     */
    public final void resolveCollisions() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!(actor = entities[i2]).alive || !actor.isPhysical() && actor.kind != 28 && actor.kind != 25 && !actor.isHazard() || !actor.move()) continue;
            Actor hitActor = null;
            int[] hitPos = null;
            int[] hitNormal = null;
            for (int i3 = 0; i3 < entityCount; i3++) {
                Actor actor3;
                if (!(actor3 = entities[i3]).alive || actor3.isHazard() || actor3 == actor || !CollisionUtil.intersects(actor, actor3)) continue;
                int[] normal = Vec2Util.create();
                int[] newPos = Vec2Util.create();
                // A new contact replaces the kept one unless it is no closer on both axes. For
                // example, with prevPos (0,0) and kept hit (10,10), a new hit at (4,12) wins
                // because |4| < 10.
                if (!actor.checkCollision(actor3, newPos, normal) || hitActor != null && MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[0], newPos[0])) >= MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[0], hitPos[0])) && MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[1], newPos[1])) >= MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[1], hitPos[1]))) continue;
                hitActor = actor3;
                hitPos = newPos;
                hitNormal = normal;
            }
            if (hitActor == null) continue;
            // The mover reacts to the contact first, then the struck actor is told the mover
            // stands on it.
            actor.collideWith(hitActor, hitPos, hitNormal);
            hitActor.onStand(actor);
        }
    }

    /**
     * Detaches every active group that overlaps the rectangle.
     */
    public final void cutGroupsIn(int x, int y, int width, int height) {
        for (int i2 = 0; i2 < groupCount; i2++) {
            DragItem dragItem;
            if (!(dragItem = groups[i2]).active || !dragItem.intersects(x, y, width, height)) continue;
            dragItem.detach();
        }
    }

    /**
     * Kind 16 actors are assumed to be Spike instances.
     */
    public final void triggerSpikes() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            if (!entities[i2].alive || entities[i2].kind != 16) continue;
            ((Spike)entities[i2]).trigger();
        }
    }

    /**
     * Shares the GamePlay rows rather than copying them, and allocates zeroed hit counts of the
     * same length.
     */
    public final void initConditions() {
        this.conditions = GamePlay.conditions;
        this.conditionHits = new short[this.conditions.length];
    }

    /**
     * Only the first row whose type and operands match is counted, then the method returns. Types
     * 1 and 4 compare the actor's entityIndex with column 2. Type 2 matches the two kinds in
     * either order, while type 3 needs actor to match column 1 and actor2 to match column 2. Type
     * 0 compares the group's index with column 2 and reads no actor, so arguments unused by a type
     * may be null. Unlisted types have no effect.
     */
    public final void recordCondition(int type, Actor actor, Actor actor2, DragItem dragItem) {
        for (int i = 0; i < this.conditions.length; i++) {
            if (type != this.conditions[i][0]) continue;
            switch (type) {
                case 1: 
                case 4: {
                    if (actor.entityIndex != this.conditions[i][2]) break;
                    this.conditionHits[i] = (short)(this.conditionHits[i] + 1);
                    return;
                }
                case 2: {
                    if (!(actor.kind == this.conditions[i][1] && actor2.kind == this.conditions[i][2] || actor2.kind == this.conditions[i][1] && actor.kind == this.conditions[i][2])) break;
                    this.conditionHits[i] = (short)(this.conditionHits[i] + 1);
                    return;
                }
                case 0: {
                    if (dragItem.index != this.conditions[i][2]) break;
                    ++this.conditionHits[i];
                    return;
                }
                case 3: {
                    if (actor.kind != this.conditions[i][1] || actor2.kind != this.conditions[i][2]) break;
                    this.conditionHits[i] = (short)(this.conditionHits[i] + 1);
                    return;
                }
            }
        }
    }

    /**
     * True when every row's hits reach its column 3 count, and true for an empty row set.
     */
    public final boolean allConditionsMet() {
        for (int i2 = 0; i2 < this.conditions.length; i2++) {
            if (this.conditionHits[i2] >= this.conditions[i2][3]) continue;
            return false;
        }
        return true;
    }

    /**
     * True only when GamePlay's state is 0 or 5.
     */
    public final boolean isValidState() {
        if (GamePlay.getState() != 0 && GamePlay.getState() != 5) {
            return false;
        }
        return true;
    }
}
