-- PostgreSQL stand-in for the Oracle database: what the vpop web layer calls (COMMON.LOV,
-- X_LOCKMGR, ETR_SZOTAR).

-- ETR_SZOTAR as the web layer reads it: the code tables, with the Oracle pseudo-column sysdate.
CREATE VIEW etr_szotar AS
  SELECT kodtip, kodazon, megnevezes, ekezd, evege, clock_timestamp()::timestamp(0) AS sysdate FROM etr.etr_szotar;

-- COMMON.LOV: runs a list screen's page query and count query, written in Oracle's dialect, with
-- the filter values bound to their placeholders :1 ... :4. The rownum paging becomes
-- row_number/limit, and the count's subquery gets the alias PostgreSQL needs.
CREATE FUNCTION common.lov(OUT p_cursor refcursor, OUT p_osszes integer, p_sel_cursor varchar, p_sel_count varchar,
    p1 varchar DEFAULT NULL, p2 varchar DEFAULT NULL, p3 varchar DEFAULT NULL, p4 varchar DEFAULT NULL) AS $$
DECLARE
  v_lap text := regexp_replace(p_sel_cursor, ':([1-4])\M', '$\1', 'g');
  v_szam text := regexp_replace(p_sel_count, ':([1-4])\M', '$\1', 'g');
BEGIN
  v_lap := regexp_replace(v_lap, '\mrownum\s+rnum\M', 'row_number() over () rnum', 'i');
  v_lap := regexp_replace(v_lap, '\mwhere\s+rownum\s*<=\s*([0-9]+)\s*\)', 'limit \1 ) lov_lap', 'i');
  IF v_szam ~* '^\s*select\s+count\(\*\)\s+from\s*\(.*\)\s*$' THEN
    v_szam := v_szam || ' lov_szam';
  END IF;
  EXECUTE v_szam INTO p_osszes USING p1, p2, p3, p4;
  OPEN p_cursor FOR EXECUTE v_lap USING p1, p2, p3, p4;
END $$ LANGUAGE plpgsql;

-- X_LOCKMGR: record locks of a subsystem's resources, held by a user (uskod) in a window (wid).

-- pErr 'YES' with the holder when the resource is locked, 'NO' when it is free.
CREATE FUNCTION x_lockmgr.rsc_islocked(p_alrendszer varchar, p_resource varchar, OUT puskod varchar, OUT pwid varchar,
    OUT pfromdate varchar, OUT perr varchar) AS $$
BEGIN
  SELECT l.uskod, l.wid, to_char(l.fromdate, 'YYYY.MM.DD HH24:MI:SS') INTO puskod, pwid, pfromdate
    FROM x_lockmgr.rsc_lock l WHERE l.alrendszer = p_alrendszer AND l.resource = p_resource;
  perr := CASE WHEN FOUND THEN 'YES' ELSE 'NO' END;
END $$ LANGUAGE plpgsql;

-- Locks the resource for the user; pErr null when it is now the user's, 'LOCKED' when another
-- holds it.
CREATE FUNCTION x_lockmgr.lock_rsc(p_alrendszer varchar, p_wid varchar, p_resource varchar, p_uskod varchar, p_datum timestamp,
    OUT perr varchar) AS $$
BEGIN
  INSERT INTO x_lockmgr.rsc_lock AS l (alrendszer, resource, wid, uskod, fromdate)
    VALUES (p_alrendszer, p_resource, p_wid, p_uskod, coalesce(p_datum, clock_timestamp()::timestamp(0)))
    ON CONFLICT (alrendszer, resource) DO UPDATE SET wid = EXCLUDED.wid, fromdate = EXCLUDED.fromdate
    WHERE l.uskod = EXCLUDED.uskod AND l.wid IS NOT DISTINCT FROM EXCLUDED.wid;
  perr := CASE WHEN FOUND THEN NULL ELSE 'LOCKED' END;
END $$ LANGUAGE plpgsql;

-- Releases the user's lock of the resource, or all the user's locks in the subsystem when the
-- resource is null (in the window wid, or in any when wid is null). pErr 'LOCKED' when another
-- user holds the resource.
CREATE FUNCTION x_lockmgr.unlock_rsc(p_alrendszer varchar, p_wid varchar, p_resource varchar, p_uskod varchar,
    OUT perr varchar) AS $$
BEGIN
  DELETE FROM x_lockmgr.rsc_lock l
   WHERE l.alrendszer = p_alrendszer AND l.uskod = p_uskod
     AND (p_resource IS NULL OR l.resource = p_resource)
     AND (p_wid IS NULL OR l.wid = p_wid);
  perr := CASE WHEN EXISTS (SELECT 1 FROM x_lockmgr.rsc_lock l WHERE l.alrendszer = p_alrendszer
                             AND l.resource = p_resource) THEN 'LOCKED' END;
END $$ LANGUAGE plpgsql;
