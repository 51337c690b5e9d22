import javax.microedition.lcdui.Graphics;

public final class EntityManager {
    public static boolean active = false;
    public static final int limitX = MathUtil.fromInt(176);
    public static final int limitY = MathUtil.fromInt(208);
    public static int entityCount;
    public static Actor[] entities = new Actor[70];
    public static int groupCapacity = 10;
    public static int groupCount;
    public static DragItem[] groups = new DragItem[groupCapacity];
    public static EntityManager instance;
    public short[][] conditions = new short[][]{{4, (short)0, (short)0, (short)1}};
    public short[] conditionHits;

    public static final int toPixels(int n2) {
        return MathUtil.fromInt(GamePlay.toShort(n2)) * 50 >> 10;
    }

    public EntityManager(int n2, int n3) {
        instance = this;
        this.addEntity(1, 30, 73, 0, true);
        this.addEntity(30, 27, 134, 0, true);
        this.addEntity(18, 35, 104, 0, true);
        this.addEntity(24, 100, 126, 0, true);
    }

    public final Actor createEntity(int n2, int n3, int n4, int n5, boolean bl) {
        Actor actor = null;
        switch (n2) {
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
                actor = new Portal(n2);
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
                actor = new Bullet(n2);
                break;
            }
            case 13: 
            case 14: {
                actor = new MovingPlatform2(n2);
                break;
            }
            case 15: {
                actor = new Platform(15);
                break;
            }
            case 16: {
                actor = new Spike(n2);
                break;
            }
            case 17: {
                actor = new Switch(n2);
                break;
            }
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                actor = new FlipSprite(n2);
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
                actor = new PetSprite(n2);
                break;
            }
            case 26: {
                actor = new AttractorSprite(n2);
                break;
            }
            case 27: {
                actor = new Pusher(n2);
                break;
            }
            case 28: {
                actor = new MovingPlatform(28);
                break;
            }
            case 29: {
                actor = new TriggerSprite(n2);
                break;
            }
            case 30: {
                actor = new Spring(30);
                break;
            }
            case 36: 
            case 37: {
                actor = new Magnet(n2);
                break;
            }
            case 38: 
            case 39: {
                actor = new Player(n2);
                break;
            }
            case 42: {
                actor = new Door(n2);
                break;
            }
            default: {
                break;
            }
        }
        actor.spawn(n3, n4, bl, n5);
        return actor;
    }

    public final void clampToBounds(Actor actor) {
        if (GameCanvas.screenHeight < MathUtil.toInt(limitY) && actor != null) {
            int[] arrn = actor.pos;
            arrn[1] = arrn[1] - (limitY - MathUtil.fromInt(GameCanvas.screenHeight));
        }
    }

    public final void addEntity(int n2, int n3, int n4, int n5, boolean bl) {
        Actor actor = this.createEntity(n2, n3, n4, n5, bl);
        this.insertEntity(actor);
    }

    public final void insertEntity(Actor actor) {
        if (actor != null) {
            this.clampToBounds(actor);
            EntityManager.entities[EntityManager.entityCount] = actor;
            actor.animId = EntityManager.entityCount;
            EntityManager.entityCount++;
        }
    }

    public final void removeEntity(Actor actor) {
        int s2 = -1;
        for (int s3 = 0; s3 < entityCount; s3++) {
            if (entities[s3] != actor) continue;
            s2 = s3;
            break;
        }
        if (s2 != -1) {
            entities[s2] = null;
            for (int s4 = s2; s4 < entityCount - 1; s4++) {
                entities[s4] = entities[s4 + 1];
            }
            entityCount--;
        }
        GamePlay.instance.restockSlot(actor.kind);
    }

    public final void createGroup(short[] arrs) {
        DragItem dragItem = new DragItem(false);
        Actor[] arractor = new Actor[10];
        int by2 = 0;
        for (int i2 = 0; i2 < entityCount; i2++) {
            if (!entities[i2].isBouncy()) continue;
            arractor[by2] = entities[i2];
            ++by2;
        }
        for (int i3 = 0; i3 < arrs.length; i3++) {
            if (!arractor[arrs[i3]].isBouncy()) continue;
            dragItem.addNode((Element)arractor[arrs[i3]]);
        }
        this.registerGroup(dragItem);
    }

    public final void registerGroup(DragItem dragItem) {
        dragItem.updateDistance();
        groups[groupCount] = dragItem;
        dragItem.index = groupCount;
        groupCount++;
    }

    public final void removeGroup(DragItem dragItem) {
        int s2 = -1;
        for (int s3 = 0; s3 < groupCount; s3++) {
            if (groups[s3] != dragItem) continue;
            s2 = s3;
            break;
        }
        if (s2 != -1) {
            groups[s2] = null;
            for (int s4 = s2; s4 < groupCount - 1; s4++) {
                groups[s4] = groups[s4 + 1];
            }
            groupCount--;
        }
        GamePlay.instance.restockSlot(0);
    }

    public final void reset() {
        entities = new Actor[70];
        entityCount = 0;
        groups = new DragItem[groupCapacity];
        groupCount = 0;
        System.gc();
    }

    public final void suspendAll() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            actor = entities[i2];
            actor.reset();
        }
        for (int i3 = 0; i3 < groupCount; i3++) {
            groups[i3].active = true;
        }
        this.initConditions();
    }

    public final void resumeAll() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            actor = entities[i2];
            actor.saveState();
        }
        for (int i3 = 0; i3 < groupCount; i3++) {
            groups[i3].updateDistance();
        }
    }

    public final void updateAll() {
        System.currentTimeMillis();
        this.updateEntities();
        System.currentTimeMillis();
        this.applyLinks();
        System.currentTimeMillis();
        this.postUpdate();
        System.currentTimeMillis();
        this.resolveCollisions();
        System.currentTimeMillis();
    }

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

    public final void applyLinks() {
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

    public final void postUpdate() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!(actor = entities[i2]).isPhysical() || !actor.alive) continue;
            actor.resolveCollisions();
        }
    }

    public final void resolveCollisions() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            Actor actor;
            if (!(actor = entities[i2]).alive || !actor.isPhysical() && actor.kind != 28 && actor.kind != 25 && !actor.isHazard() || !actor.move()) continue;
            Actor actor2 = null;
            int[] arrn = null;
            int[] arrn2 = null;
            for (int i3 = 0; i3 < entityCount; i3++) {
                Actor actor3;
                if (!(actor3 = entities[i3]).alive || actor3.isHazard() || actor3 == actor || !CollisionUtil.intersects(actor, actor3)) continue;
                int[] arrn3 = Vec2Util.create();
                int[] arrn4 = Vec2Util.create();
                if (!actor.checkCollision(actor3, arrn4, arrn3) || actor2 != null && MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[0], arrn4[0])) >= MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[0], arrn[0])) && MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[1], arrn4[1])) >= MathUtil.absFixed(MathUtil.subFixed(actor.prevPos[1], arrn[1]))) continue;
                actor2 = actor3;
                arrn = arrn4;
                arrn2 = arrn3;
            }
            if (actor2 == null) continue;
            actor.collideWith(actor2, arrn, arrn2);
            actor2.onStand(actor);
        }
    }

    public final void intersects(int n2, int n3, int n4, int n5) {
        for (int i2 = 0; i2 < groupCount; i2++) {
            DragItem dragItem;
            if (!(dragItem = groups[i2]).active || !dragItem.intersects(n2, n3, n4, n5)) continue;
            dragItem.detach();
        }
    }

    public final void tickSpecialEntities() {
        for (int i2 = 0; i2 < entityCount; i2++) {
            if (!entities[i2].alive || entities[i2].kind != 16) continue;
            Spike tickingSprite = (Spike)entities[i2];
            tickingSprite.trigger();
        }
    }

    public final void initConditions() {
        this.conditions = GamePlay.conditions;
        this.conditionHits = new short[this.conditions.length];
    }

    public final void recordCondition(int n2, Actor actor, Actor actor2, DragItem dragItem) {
        for (int s2 = 0; s2 < this.conditions.length; s2++) {
            if (n2 != this.conditions[s2][0]) continue;
            switch (n2) {
                case 1: 
                case 4: {
                    if (actor.animId != this.conditions[s2][2]) break;
                    this.conditionHits[s2] = (short)(this.conditionHits[s2] + 1);
                    return;
                }
                case 2: {
                    if (!(actor.kind == this.conditions[s2][1] && actor2.kind == this.conditions[s2][2] || actor2.kind == this.conditions[s2][1] && actor.kind == this.conditions[s2][2])) break;
                    this.conditionHits[s2] = (short)(this.conditionHits[s2] + 1);
                    return;
                }
                case 0: {
                    if (dragItem.index != this.conditions[s2][2]) break;
                    ++this.conditionHits[s2];
                    return;
                }
                case 3: {
                    if (actor.kind != this.conditions[s2][1] || actor2.kind != this.conditions[s2][2]) break;
                    this.conditionHits[s2] = (short)(this.conditionHits[s2] + 1);
                    return;
                }
            }
        }
    }

    public final boolean allConditionsMet() {
        for (int i2 = 0; i2 < this.conditions.length; i2++) {
            if (this.conditionHits[i2] >= this.conditions[i2][3]) continue;
            return false;
        }
        return true;
    }

    public final boolean isValidState() {
        if (GamePlay.getState() != 0 && GamePlay.getState() != 5) {
            return false;
        }
        return true;
    }
}
