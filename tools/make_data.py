#!/usr/bin/env python3
"""Writes the game's data tables, sprites, placeholder images and silent music into
src/main/resources. The tables follow the layouts GameCanvas's loaders read (DataInputStream,
big-endian, UTF strings as writeUTF). The art is missing: every image is a plain PNG of one flat
colour, big enough for the regions the code cuts from it. Run from the project's root:
python3 tools/make_data.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(w, h, rgba):
    """A w x h PNG of one colour."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    row = b'\0' + bytes(rgba) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


# ---- /item.tbd: id, name, 14 shorts, description ----
# columns: 1 role (0..3, 99 any), 2 type (0 weapon, 1 armour, 2 accessory, 3 boots; 4/5 restore
# HP/MP by col 7/8, 6/7 restore by col 7/8 percent), 3 price, 4 0, 5 0, 6 level needed,
# 7 HP, 8 MP, 9 attack, 10 defence, 11 speed, 12 magic attack, 13 magic defence, 14 0
ITEMS = []


def item(name, role, kind, price, level, hp=0, mp=0, atk=0, dfn=0, spd=0, mat=0, mdf=0, desc=''):
    ITEMS.append((name, [role, kind, price, 0, 0, level, hp, mp, atk, dfn, spd, mat, mdf, 0], desc))


for i, (n, r) in enumerate([('短剑', 0), ('铁斧', 1), ('木杖', 2), ('短弓', 3)]):
    item(n, r, 0, 100, 1, atk=8, desc=n + '：攻击+8')
for i, (n, r) in enumerate([('长剑', 0), ('战斧', 1), ('法杖', 2), ('长弓', 3)]):
    item(n, r, 0, 400, 5, atk=20, mat=10, desc=n + '：攻击+20 魔攻+10，5级可装备')
for i, (n, r) in enumerate([('布衣', 0), ('皮甲', 1), ('法袍', 2), ('轻甲', 3)]):
    item(n, r, 1, 80, 1, hp=20, dfn=5, desc=n + '：生命+20 防御+5')
for i, (n, r) in enumerate([('锁甲', 0), ('铁甲', 1), ('灵袍', 2), ('鳞甲', 3)]):
    item(n, r, 1, 350, 5, hp=60, dfn=15, mdf=10, desc=n + '：生命+60 防御+15，5级可装备')
for n in ['铜戒', '银戒', '玉佩', '护符']:
    item(n, 99, 2, 150, 1, mp=10, mdf=5, desc=n + '：魔法+10 魔防+5')
for n in ['草鞋', '布靴', '皮靴', '铁靴']:
    item(n, 99, 3, 120, 1, spd=3, dfn=2, desc=n + '：速度+3 防御+2')
item('草药', 99, 4, 20, 0, hp=50, desc='恢复50点生命')
item('灵芝', 99, 4, 60, 0, hp=150, desc='恢复150点生命')
item('清水', 99, 5, 30, 0, mp=30, desc='恢复30点魔法')
item('仙露', 99, 5, 90, 0, mp=80, desc='恢复80点魔法')
item('大还丹', 99, 6, 200, 0, hp=50, desc='恢复一半生命')
item('回灵丹', 99, 7, 200, 0, mp=50, desc='恢复一半魔法')
item('九转丹', 99, 6, 500, 0, hp=100, mp=100, desc='生命魔法全满')
item('行军粮', 99, 4, 10, 0, hp=20, desc='恢复20点生命')
while len(ITEMS) < 48:
    n = len(ITEMS)
    item('杂物%d' % n, 99, 8, 10, 0, desc='没有用处的东西')
items = struct.pack('>i', len(ITEMS))
for i, (name, cols, desc) in enumerate(ITEMS):
    items += struct.pack('>h', i) + utf(name) + struct.pack('>14h', *cols) + utf(desc)
write('/item.tbd', items)

# ---- /npc.tbd: sprite id, name, description, script, type, AI state ----
# type: 0 the heroes (block only as the player), 1 an event person (touching runs his script),
# 2 a person to talk to, 3 one who also walks into the hero, 4 a passer-by who blocks no one.
# state: 0 none, 1 wanders and chases a hero he sees, 5 stands, 6 patrols, 10 walks on.
NPCS = [
    (1, '菲碧', '挖坟人', '', 0, 0),
    (2, '布莱特', '铁匠之子', '', 0, 0),
    (3, '修恩', '法师', '', 0, 0),
    (4, '莉莉奥', '弓手', '', 0, 0),
    (5, '村长', '村子的长者', '/chief.s', 2, 5),
    (6, '商人', '卖杂货的', '/shop.s', 2, 5),
    (7, '村民', '闲逛的村民', '', 3, 1),
    (8, '卫兵', '守着村口', '/guard.s', 1, 5),
    (9, '巡逻兵', '来回巡逻', '', 2, 6),
    (10, '野狗', '看见人就追', '/dog.s', 3, 1),
    (11, '布莱特', '铁匠之子', '/bright.s', 2, 5),
    (12, '山贼头目', '山贼的首领', '/boss.s', 1, 5),
]
npc = struct.pack('>i', len(NPCS))
for sid, name, desc, script, kind, state in NPCS:
    npc += struct.pack('>h', sid) + utf(name) + utf(desc) + utf(script) + struct.pack('>bb', kind, state)
write('/npc.tbd', npc)

# ---- /enemy.tbd: int, name, 8 ints, description, note, int ----
# rows 0..3: the heroes' base stats. columns: 1 level, 2 HP, 3 MP, 4 attack, 5 defence, 6 speed,
# 7 magic attack, 8 magic defence; the last int is the gold an enemy drops, column 0 its experience.
# Rows 4.. are the enemies Grid fights (scripts name them by row). The experience is generous, so
# that a short play reaches levels 5 and 10, where the heroes learn skills (levelUp).
ENEMIES = [
    (0, '菲碧', [1, 120, 40, 18, 8, 10, 12, 6], '', '', 0),
    (0, '布莱特', [1, 160, 20, 22, 10, 8, 6, 5], '', '', 0),
    (0, '修恩', [1, 90, 80, 10, 6, 9, 22, 10], '', '', 0),
    (0, '莉莉奥', [1, 100, 50, 16, 7, 14, 14, 8], '', '', 0),
    (320, '史莱姆', [1, 30, 0, 12, 3, 5, 0, 2], '软绵绵的怪物', '', 15),
    (450, '山贼', [2, 45, 0, 16, 5, 7, 0, 3], '拦路的强盗', '', 30),
    (2000, '山贼头目', [4, 160, 30, 24, 8, 9, 10, 6], '山贼的首领', '', 200),
]
enemy = struct.pack('>i', len(ENEMIES))
for exp, name, cols, desc, note, gold in ENEMIES:
    enemy += struct.pack('>i', exp) + utf(name) + struct.pack('>8i', *cols) + utf(desc) + utf(note) + struct.pack('>i', gold)
write('/enemy.tbd', enemy)

# ---- /skill.tbd: short, name, 8 shorts, description, detail, note ----
# columns (Grid.skillStats, see Grid's rules): 0 MP cost, 1 kind (0 damage to an enemy, 1 heals a
# hero), 2 power (added to the attack, or healed), 3 0 physical / 1 magic, 4..8 0
SKILLS = []
for i in range(26):
    SKILLS.append((5 + i, '技能%d' % i, [0, 20 + 5 * i, 1, 0, 0, 0, 0, 0], '技能说明%d' % i, '', ''))
SKILLS[0] = (8, '火球', [0, 30, 1, 0, 0, 0, 0, 0], '魔法攻击一个敌人', '', '')
SKILLS[1] = (6, '治疗', [1, 40, 1, 0, 0, 0, 0, 0], '恢复一个同伴的生命', '', '')
SKILLS[3] = (10, '重击', [0, 40, 0, 0, 0, 0, 0, 0], '用力攻击一个敌人', '', '')
SKILLS[6] = (8, '盾击', [0, 25, 0, 0, 0, 0, 0, 0], '用盾撞击敌人', '', '')
SKILLS[23] = (20, '雷暴', [0, 60, 1, 0, 0, 0, 0, 0], '召唤雷电', '', '')
SKILLS[25] = (4, '挖掘', [0, 15, 0, 0, 0, 0, 0, 0], '挖坟人的本领', '', '')
skill = struct.pack('>i', len(SKILLS))
for first, name, cols, desc, detail, note in SKILLS:
    skill += struct.pack('>h', first) + utf(name) + struct.pack('>8h', *cols) + utf(desc) + utf(detail) + utf(note)
write('/skill.tbd', skill)

# ---- /mission.tbd and /mission2.tbd: count, then title and text pairs ----
MAIN = [('圣灵宝石', '村长说山洞里藏着圣灵宝石的线索，去东边的树林看看。'),
        ('山贼头目', '打败树林里的山贼头目。')]
SIDE = [('野狗', '村民的狗跑到树林里去了。'), ('草药', '给村长带一株草药。')]
for path, rows in (('/mission.tbd', MAIN), ('/mission2.tbd', SIDE)):
    data = struct.pack('>i', len(rows))
    for t, x in rows:
        data += utf(t) + utf(x)
    write(path, data)

# ---- sprites: /action/<id>.an and its image /action/<id>.p ----
# 24x32 people: animations 0..3 walk up, down, left, right (two frames), 4 a bow (two frames).
def sprite(w, h, anims, delay):
    frames = [f for a in anims for f in a]
    data = struct.pack('>hhh', w, h, 0) + struct.pack('>h', len(frames))
    for i in range(len(frames)):
        data += struct.pack('>bhhhhhhhhh', 0, 0, 0, w, h, 0, 0, w, h, delay)
    data += struct.pack('>h', len(anims))
    n = 0
    for a in anims:
        data += struct.pack('>h', len(a)) + b''.join(struct.pack('>h', n + j) for j in range(len(a)))
        n += len(a)
    return data


COLOURS = {1: (220, 80, 80), 2: (80, 120, 220), 3: (160, 80, 200), 4: (80, 180, 80), 5: (200, 200, 200),
           6: (230, 170, 60), 7: (150, 110, 70), 8: (90, 90, 90), 9: (60, 60, 140), 10: (120, 90, 40),
           11: (80, 120, 220), 12: (120, 40, 40)}
for sid, colour in COLOURS.items():
    write('/action/%d.an' % sid, sprite(24, 32, [[0, 1]] * 5, 2))
    write('/action/%d.p' % sid, png(24, 32, colour + (255,)))
write('/action/title.an', sprite(64, 32, [[0, 1]], 4))
write('/action/title.p', png(64, 32, (200, 160, 60, 255)))

# ---- placeholder images: (path, width, height, colour) ----
BLANK = (0, 0, 0, 0)
IMAGES = [
    ('/logo/flogo.p', 160, 60, (40, 40, 90, 255)), ('/logo/gamelogo.p', 160, 60, (90, 40, 40, 255)),
    ('/logo/soundask.p', 80, 27, (60, 60, 60, 255)), ('/logo/last.p', 200, 100, (30, 30, 60, 255)),
    ('/logo/bg.p', 240, 320, (20, 20, 50, 255)), ('/logo/logo51.p', 40, 40, (200, 200, 80, 255)),
    ('/logo/logo52.p', 40, 40, (200, 120, 80, 255)),
    ('/cover.p', 240, 320, (30, 50, 90, 255)), ('/option.p', 120, 140, (150, 110, 40, 255)),
    ('/back.p', 40, 16, (120, 120, 120, 255)),
    ('/gameRes/tile.p', 20, 20, (60, 60, 60, 255)), ('/gameRes/bgframe.p', 16, 8, (140, 110, 60, 255)),
    ('/gameRes/arrow_l.p', 12, 16, (230, 200, 60, 255)), ('/gameRes/arrow_d.p', 16, 12, (230, 200, 60, 255)),
    ('/gameRes/armicon.p', 80, 160, (110, 110, 140, 255)),
    ('/fightUi/border.p', 32, 16, (160, 130, 70, 255)),
    ('/Ui/menuborder.p', 86, 58, (160, 130, 70, 255)), ('/Ui/focusborder.p', 24, 24, (230, 200, 60, 255)),
    ('/Ui/menubg.p', 240, 320, (70, 30, 20, 255)), ('/Ui/number0.p', 60, 8, (255, 255, 255, 255)),
    ('/Ui/number1.p', 60, 8, (255, 230, 80, 255)), ('/Ui/rolenames.p', 164, 13, (230, 200, 150, 255)),
    ('/Ui/state0.p', 134, 14, (230, 200, 150, 255)), ('/Ui/state1.p', 94, 14, (230, 200, 150, 255)),
    ('/Ui/changerole.p', 90, 20, (120, 90, 60, 255)), ('/Ui/expborder.p', 18, 17, (160, 130, 70, 255)),
    ('/Ui/corn.p', 20, 16, (230, 200, 60, 255)), ('/Ui/corn1.p', 12, 16, (230, 200, 60, 255)),
    ('/Ui/boy.p', 96, 40, (200, 170, 140, 255)), ('/Ui/pointer.p', 8, 8, (230, 200, 60, 255)),
    ('/Ui/opera.p', 6, 8, (255, 255, 255, 255)), ('/Ui/menuitem0.p', 160, 24, (110, 60, 30, 255)),
    ('/Ui/menuitem1.p', 234, 30, (170, 100, 40, 255)), ('/Ui/c.p', 12, 12, (230, 200, 60, 255)),
    ('/maptiles', 64, 16, (70, 110, 60, 255)),
]
IMAGES += [('/logo/logo%d.p' % i, 40, 40, (100 + 20 * i, 80, 60, 255)) for i in range(6)]
IMAGES += [('/Ui/rolehead%d.p' % i, 40, 48, COLOURS[i + 1] + (255,)) for i in range(4)]
for path, w, h, c in IMAGES:
    write(path, png(w, h, c))

# ---- silent music: one track that only ends ----
silent = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00')
for name in ('kaishi', 'zhandou', 'logo'):
    write('/%s.mid' % name, silent)
