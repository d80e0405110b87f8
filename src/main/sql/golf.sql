-- The bundled course database (R.raw.golf, copied by db/DatabaseOpener to golf_game.db).
-- scripts/aars.sh builds it from this file.
CREATE TABLE t_course (courseid INTEGER PRIMARY KEY, pid INTEGER, name TEXT, tnum INTEGER, lat REAL, lgt REAL, tland_list TEXT);
CREATE TABLE t_court (courtid INTEGER PRIMARY KEY, courseid INTEGER, courtname TEXT);
CREATE TABLE t_hole (holeid INTEGER PRIMARY KEY, courseid INTEGER, courtid INTEGER, holename TEXT, par INTEGER, black INTEGER, gold INTEGER, blue INTEGER, white INTEGER, red INTEGER);

INSERT INTO t_course VALUES (1, 1, '示范球场', 2, 39.9, 116.4, '黑,金,蓝,白,红');
INSERT INTO t_court VALUES (1, 1, 'A场'), (2, 1, 'B场');
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 18)
INSERT INTO t_hole SELECT i, 1, (i + 8) / 9, CAST(i AS TEXT), CASE i % 9 WHEN 3 THEN 3 WHEN 7 THEN 5 ELSE 4 END,
  420, 400, 380, 360, 320 FROM n;
