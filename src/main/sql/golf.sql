-- The bundled course database (R.raw.golf, copied by db/DatabaseOpener to golf_game.db).
-- scripts/aars.sh builds it from this file. It ships empty: the courses, their half-courses
-- (courts) and holes come from the API; GolfDataStore reads these tables when offline.
CREATE TABLE t_course (courseid INTEGER PRIMARY KEY, pid INTEGER, name TEXT, tnum INTEGER, lat REAL, lgt REAL, tland_list TEXT);
CREATE TABLE t_court (courtid INTEGER PRIMARY KEY, courseid INTEGER, courtname TEXT);
CREATE TABLE t_hole (holeid INTEGER PRIMARY KEY, courseid INTEGER, courtid INTEGER, holename TEXT, par INTEGER, black INTEGER, gold INTEGER, blue INTEGER, white INTEGER, red INTEGER);
