/*
 * Keeps the grouping, rectangle and clearing rules of a 13-row, 8-column board whose grids belong
 * to the caller: colorGrid holds each cell's value, and groupGrid holds a group id, with 0 written
 * on clearing and -1 marking a pending cell. assignGroups places incoming cells and gives each one
 * a neighbour's group or a fresh id, merging touching groups of the same colour. computeMoves
 * tracks same-group rectangles as {row, col, width, height} arrays in the caller's squares vector.
 * It grows or drops them and finds new ones on a copy of groupGrid, then passes every pending cell
 * to resolveChainsCore. resolveChainsCore clears cells by whole colour or by chain, returns them
 * as {row, col, colour, depth} arrays and sets score from the rectangles whose top-left cell was
 * cleared.
 */
package unnamed;

import java.util.Vector;

// Board logic on a 13 x 8 grid: group assignment, rectangle detection and clearing.
public final class Board
{
  /**
   * Last group id issued by assignGroups; the first fresh group after reset gets 1 and each later
   * one gets the next integer.
   */
  private int groupCount;
  /**
   * resolveChainsCore zeroes this before scoring, so it holds the points of the last call that got
   * that far rather than a running total; an empty input returns before the reset and leaves the
   * value as it was.
   */
  public int score = 0;

  /**
   * Only the two counters are zeroed; the grids and the squares vector belong to the caller and
   * are left as they are.
   */
  public final void reset()
  {
    groupCount = 0;
    score = 0;
  }

  /**
   * Each cell is a byte triple {row, column, colour}. Cells are placed in vector order, and
   * colorGrid is written for a cell only after its neighbours are read, so an earlier cell of the
   * same batch counts as a neighbour of a later one. A null or empty vector leaves both grids
   * unchanged.
   */
  public final void assignGroups(Vector newCells, byte[][] colorGrid, int[][] groupGrid)
  {
    if (newCells == null || newCells.size() == 0)
    {
      return;
    }

    for (byte cellIdx = 0; cellIdx < newCells.size(); cellIdx++)
    {
      byte[] cell = (byte[]) newCells.elementAt(cellIdx);
      byte cellColor = cell[2];

      // Check left neighbor
      int leftGroup;
      // -1 stands for no usable neighbour on this side; a same-colour neighbour whose groupGrid
      // entry is -1 (pending) gives -1 as well and is treated as absent.
      if (cell[1] == 0)
      {
        leftGroup = -1;
      }
      else if (colorGrid[cell[0]][cell[1] - 1] == cellColor)
      {
        leftGroup = groupGrid[cell[0]][cell[1] - 1];
      }
      else
      {
        leftGroup = -1;
      }

      // Check right neighbor
      int rightGroup;
      // Column 7 is the last of the eight columns, so it has no right neighbour.
      if (cell[1] == 7)
      {
        rightGroup = -1;
      }
      else if (colorGrid[cell[0]][cell[1] + 1] == cellColor)
      {
        rightGroup = groupGrid[cell[0]][cell[1] + 1];
      }
      else
      {
        rightGroup = -1;
      }

      // Check bottom neighbor
      int bottomGroup;
      // Row 12 is the last of the thirteen rows; the bottom neighbour is row + 1.
      if (cell[0] == 12)
      {
        bottomGroup = -1;
      }
      else if (colorGrid[cell[0] + 1][cell[1]] == cellColor)
      {
        bottomGroup = groupGrid[cell[0] + 1][cell[1]];
      }
      else
      {
        bottomGroup = -1;
      }

      // Check top neighbor
      int topGroup;
      // Row 0 has no top neighbour; the top neighbour is row - 1.
      if (cell[0] == 0)
      {
        topGroup = -1;
      }
      else if (colorGrid[cell[0] - 1][cell[1]] == cellColor)
      {
        topGroup = groupGrid[cell[0] - 1][cell[1]];
      }
      else
      {
        topGroup = -1;
      }

      if (bottomGroup != -1 || leftGroup != -1 || rightGroup != -1 || topGroup != -1)
      {
        // At least one group exists nearby.
        // Prefer bottom group when it exists, then top, then left/right.
        int assignedGroup;
        if (bottomGroup != -1)
        {
          assignedGroup = bottomGroup;
        }
        else if (topGroup != -1)
        {
          assignedGroup = topGroup;
        }
        else if (leftGroup == -1 && rightGroup == -1)
        {
          assignedGroup = -1;
        }
        else
        {
          // With only sideways groups present, the left group wins and the right group is folded
          // into it by the merge pass below.
          assignedGroup = (leftGroup != -1) ? leftGroup : rightGroup;
        }

        groupGrid[cell[0]][cell[1]] = assignedGroup;

        // Merge adjacent groups into the assigned group
        for (int r = 0; r < 13; r++)
        {
          for (int c = 0; c < 8; c++)
          {
            // Example: the left neighbour is in group 4 and the bottom one is in group 7, so the
            // cell takes 7 and every cell labelled 4 anywhere on the board becomes 7. The bottom
            // group needs no relabelling because it is the target whenever it exists.
            if (leftGroup != -1 && groupGrid[r][c] == leftGroup)
            {
              groupGrid[r][c] = assignedGroup;
            }
            if (rightGroup != -1 && groupGrid[r][c] == rightGroup)
            {
              groupGrid[r][c] = assignedGroup;
            }
            if (topGroup != -1 && groupGrid[r][c] == topGroup)
            {
              groupGrid[r][c] = assignedGroup;
            }
          }
        }
      }
      else
      {
        // No labelled same-colour neighbour, so the cell opens a new group; the third such cell
        // after reset gets id 3.
        groupCount++;
        groupGrid[cell[0]][cell[1]] = groupCount;
      }

      // Writing the colour last means the neighbour checks above saw the grid as it was before
      // this cell.
      colorGrid[cell[0]][cell[1]] = cellColor;
    }
  }

  /**
   * squares holds rectangles as {topRow, leftCol, width, height} and is changed in place:
   * rectangles grow, erased ones lose entries starting inside them, and new ones are appended. The
   * caller's grids are changed only by the final pending-cell pass. The method returns the cleared
   * cells, or an empty vector when no cell is pending.
   */
  public final Vector computeMoves(Vector squares, byte[][] colorGrid, int[][] groupGrid)
  {
    // Work on a copy of the group grid
    int[][] workGrid = new int[13][8];
    // The copy lets clearIsolated and the erasing below zero cells without touching the caller's
    // groupGrid.
    for (int r = 0; r < 13; r++)
    {
      for (int c = 0; c < 8; c++)
      {
        workGrid[r][c] = groupGrid[r][c];
      }
    }

    // Clear cells that cannot be part of a rectangle
    clearIsolated(workGrid);

    // Grow the known rectangles, or collect new ones when there are none
    if (squares.size() != 0)
    {
      // These flags are declared once for the whole loop. The sideways flags are set only when
      // canGrowUp is false, and a true canGrowUp alone makes the erase test at the end fail, so
      // stale sideways values cannot affect it.
      boolean canGrowUp = false;
      boolean canGrowLeft = false;
      boolean canGrowRight = false;
      // Number of rows by which the top edge moves up.
      int shiftDistance = 0;

      // For each rectangle, try to extend it over matching cells of its group
      for (int sqIdx = squares.size() - 1; sqIdx >= 0; sqIdx--)
      {
        // --- Attempt: extend towards row 0 ---
        int[] sq = (int[]) squares.elementAt(sqIdx);
        // Row 0 cannot grow up. The scan requires every cell directly above the top edge to be
        // nonzero and to equal the group at the top-left corner; a mismatch breaks early and
        // leaves checkCol short of the right edge.
        if (sq[0] != 0)
        {
          int checkCol;
          for (checkCol = sq[1]; checkCol <= sq[1] + sq[2] - 1; checkCol++)
          {
            if (workGrid[sq[0] - 1][checkCol] == 0 ||
                workGrid[sq[0] - 1][checkCol] != workGrid[sq[0]][sq[1]])
            {
              break;
            }
          }

          // This counts the matching cells before the first mismatch; fewer than the width means
          // the row above is not fully covered.
          int width = checkCol - 1 - sq[1] + 1;
          if (width < sq[2])
          {
            canGrowUp = false;
          }
          else
          {
            // For each column, dropCount walks up from the top row while the group matches, so
            // sq[0]-(dropCount+1) counts the matching cells above the edge. Example: sq {5,2,2,2};
            // column 2 matches rows 5, 4 and 3 (rise 2) and column 3 matches rows 5 and 4 (rise
            // 1), so minRise is 1 and the result is {4,2,2,3}.
            int minRise = 0;
            int i = sq[1];
            while (i <= sq[1] + sq[2] - 1)
            {
              int dropCount;
              for (dropCount = sq[0]; dropCount >= 0 && workGrid[dropCount][i] == workGrid[sq[0]][sq[1]]; dropCount--)
              {
              }
              if (i == sq[1])
              {
                minRise = sq[0] - (dropCount + 1);
              }
              else if (sq[0] - (dropCount + 1) < minRise)
              {
                minRise = sq[0] - (dropCount + 1);
              }
              i++;
            }
            shiftDistance = minRise;
            if (minRise >= 1)
            {
              canGrowUp = true;
            }
            else
            {
              canGrowUp = false;
            }
          }
        }
        else
        {
          canGrowUp = false;
        }

        if (canGrowUp)
        {
          // This grows the rectangle toward row 0: the top row moves up by the shift and the
          // height grows by the same amount.
          int[] movedSq = new int[]
          {
            sq[0] - shiftDistance, sq[1], sq[2], sq[3] + shiftDistance
          };

          // Map each cell to the 1-based index of the rectangle covering it
          int[][] occupancy = new int[13][8];
          // Occupancy is rebuilt from the current vector because earlier iterations may have
          // replaced or removed entries; where rectangles overlap, the later index wins.
          for (int j = 0; j < squares.size(); j++)
          {
            int[] other = (int[]) squares.elementAt(j);
            for (int row = other[0]; row <= other[0] + other[3] - 1; row++)
            {
              for (int col = other[1]; col <= other[1] + other[2] - 1; col++)
              {
                occupancy[row][col] = j + 1;
              }
            }
          }

          // Check for collision with other squares
          boolean collision = false;
          int collisionIdx = -1;
          // Only the new top row movedSq[0] is tested, and the first covering rectangle found from
          // the left decides the outcome.
          for (int col = movedSq[1]; col <= movedSq[1] + movedSq[2] - 1; col++)
          {
            if (occupancy[movedSq[0]][col] > 0)
            {
              collision = true;
              collisionIdx = occupancy[movedSq[0]][col] - 1;
              break;
            }
          }

          // An equal width accepts the move. Otherwise the move is refused when the other
          // rectangle is at least as wide or starts higher up, and accepted when it is narrower
          // with its top at or below the new top edge.
          if (collision)
          {
            int[] otherSq = (int[]) squares.elementAt(collisionIdx);
            if (otherSq[2] == movedSq[2])
            {
              // indexOf compares arrays by identity, so it finds this exact rectangle even if
              // removals have shifted its index.
              squares.setElementAt(movedSq, squares.indexOf(sq));
            }
            else if (otherSq[2] >= movedSq[2] || otherSq[0] < movedSq[0])
            {
              canGrowUp = false;
            }
            else
            {
              squares.setElementAt(movedSq, squares.indexOf(sq));
            }
          }
          else
          {
            squares.setElementAt(movedSq, squares.indexOf(sq));
          }
        }

        // This also runs when the upward move was refused after a collision; in that case the
        // vector still holds the unchanged rectangle.
        if (!canGrowUp)
        {
          // --- Attempt: extend towards column 0 ---
          int shiftL = 0;
          int[] sLeft = (int[]) squares.elementAt(sqIdx);
          // Column 0 cannot grow left. The scan checks the column just left of the edge across the
          // full height.
          if (sLeft[1] != 0)
          {
            int checkRow;
            for (checkRow = sLeft[0]; checkRow <= sLeft[0] + sLeft[3] - 1; checkRow++)
            {
              if (workGrid[checkRow][sLeft[1] - 1] == 0 ||
                  workGrid[checkRow][sLeft[1] - 1] != workGrid[sLeft[0]][sLeft[1]])
              {
                break;
              }
            }

            // A height short of sLeft[3] means the column to the left is not fully matched.
            int height = checkRow - 1 - sLeft[0] + 1;
            if (height < sLeft[3])
            {
              canGrowLeft = false;
            }
            else
            {
              // The initial 1 is overwritten on the first row. Example: sLeft {3,4,2,2}; row 3
              // matches columns 4, 3 and 2 (shift 2) and row 4 matches 4 and 3 (shift 1), so
              // shiftL is 1 and the result is {3,3,3,2}.
              int maxShift = 1;
              int i = sLeft[0];
              while (i <= sLeft[0] + sLeft[3] - 1)
              {
                int shiftCount;
                for (shiftCount = sLeft[1]; shiftCount >= 0 && workGrid[i][shiftCount] == workGrid[sLeft[0]][sLeft[1]]; shiftCount--)
                {
                }
                if (i == sLeft[0])
                {
                  maxShift = sLeft[1] - (shiftCount + 1);
                }
                else if (sLeft[1] - (shiftCount + 1) < maxShift)
                {
                  maxShift = sLeft[1] - (shiftCount + 1);
                }
                i++;
              }
              shiftL = maxShift;
              if (maxShift < 1)
              {
                canGrowLeft = false;
              }
              else
              {
                canGrowLeft = true;
              }
            }
          }
          else
          {
            canGrowLeft = false;
          }

          if (canGrowLeft)
          {
            int[] movedLeft = new int[]
            {
              sLeft[0], sLeft[1] - shiftL, sLeft[2] + shiftL, sLeft[3]
            };

            // Map each cell to the 1-based index of the rectangle covering it
            int[][] occupancy = new int[13][8];
            for (int j = 0; j < squares.size(); j++)
            {
              int[] other = (int[]) squares.elementAt(j);
              for (int row = other[0]; row <= other[0] + other[3] - 1; row++)
              {
                for (int col = other[1]; col <= other[1] + other[2] - 1; col++)
                {
                  occupancy[row][col] = j + 1;
                }
              }
            }

            // Check for collision
            boolean collision = false;
            int collisionIdx = -1;
            // Only the column just left of the old edge is tested for other rectangles.
            for (int row = movedLeft[0]; row <= movedLeft[0] + movedLeft[3] - 1; row++)
            {
              if (occupancy[row][sLeft[1] - 1] > 0)
              {
                collision = true;
                collisionIdx = occupancy[row][sLeft[1] - 1] - 1;
                break;
              }
            }

            // This is the same rule as the upward case but uses heights: an equal height accepts,
            // and a taller-or-equal rectangle or one starting further left refuses.
            if (collision)
            {
              int[] otherSq = (int[]) squares.elementAt(collisionIdx);
              if (otherSq[3] == movedLeft[3])
              {
                squares.setElementAt(movedLeft, squares.indexOf(sLeft));
              }
              else if (otherSq[3] >= movedLeft[3] || otherSq[1] < movedLeft[1])
              {
                canGrowLeft = false;
              }
              else
              {
                squares.setElementAt(movedLeft, squares.indexOf(sLeft));
              }
            }
            else
            {
              squares.setElementAt(movedLeft, squares.indexOf(sLeft));
            }
          }

          // --- Attempt: extend towards column 7 ---
          int shiftR = 0;
          // Because this is read back from the vector, a stored left growth is widened further
          // here, so both sideways growths can apply in one pass.
          int[] sRight = (int[]) squares.elementAt(sqIdx);
          // A rectangle starting at column 7, or one whose right edge reaches column 8, has
          // nothing to its right.
          if (sRight[1] == 7)
          {
            canGrowRight = false;
          }
          else if (sRight[1] + sRight[2] == 8)
          {
            canGrowRight = false;
          }
          else
          {
            int checkRow;
            for (checkRow = sRight[0]; checkRow <= sRight[0] + sRight[3] - 1; checkRow++)
            {
              // Column sRight[1]+sRight[2] is the first column past the right edge.
              if (workGrid[checkRow][sRight[1] + sRight[2]] == 0 ||
                  workGrid[checkRow][sRight[1] + sRight[2]] != workGrid[sRight[0]][sRight[1]])
              {
                break;
              }
            }

            int height = checkRow - 1 - sRight[0] + 1;
            if (height < sRight[3])
            {
              canGrowRight = false;
            }
            else
            {
              // shiftCount starts at the last column inside the rectangle and walks right while
              // the group matches. Example: {3,2,2,2} with right edge 3; row 3 matches columns 3
              // to 5 (6-1-3 = 2) and row 4 matches 3 and 4 (1), so the result is {3,2,3,2}.
              int maxShift = 1;
              int i = sRight[0];
              while (i <= sRight[0] + sRight[3] - 1)
              {
                int shiftCount;
                for (shiftCount = sRight[1] + sRight[2] - 1; shiftCount < 8 && workGrid[i][shiftCount] == workGrid[sRight[0]][sRight[1]]; shiftCount++)
                {
                }
                if (i == sRight[0])
                {
                  maxShift = shiftCount - 1 - (sRight[1] + sRight[2] - 1);
                }
                else if (shiftCount - 1 - (sRight[1] + sRight[2] - 1) < maxShift)
                {
                  maxShift = shiftCount - 1 - (sRight[1] + sRight[2] - 1);
                }
                i++;
              }
              shiftR = maxShift;
              if (maxShift < 1)
              {
                canGrowRight = false;
              }
              else
              {
                canGrowRight = true;
              }
            }
          }

          if (canGrowRight)
          {
            int[] movedRight = new int[]
            {
              sRight[0], sRight[1], sRight[2] + shiftR, sRight[3]
            };

            // Map each cell to the 1-based index of the rectangle covering it
            int[][] occupancy = new int[13][8];
            for (int j = 0; j < squares.size(); j++)
            {
              int[] other = (int[]) squares.elementAt(j);
              for (int row = other[0]; row <= other[0] + other[3] - 1; row++)
              {
                for (int col = other[1]; col <= other[1] + other[2] - 1; col++)
                {
                  occupancy[row][col] = j + 1;
                }
              }
            }

            // Check for collision
            boolean collision = false;
            int collisionIdx = -1;
            for (int row = movedRight[0]; row <= movedRight[0] + movedRight[3] - 1; row++)
            {
              if (occupancy[row][sRight[1] + sRight[2]] > 0)
              {
                collision = true;
                collisionIdx = occupancy[row][sRight[1] + sRight[2]] - 1;
                break;
              }
            }

            // The move is refused when the other rectangle is at least as tall or its right edge
            // lies beyond the new right edge.
            if (collision)
            {
              int[] otherSq = (int[]) squares.elementAt(collisionIdx);
              if (otherSq[3] == movedRight[3])
              {
                squares.setElementAt(movedRight, squares.indexOf(sRight));
              }
              else if (otherSq[3] >= movedRight[3] || otherSq[1] + otherSq[2] - 1 > movedRight[1] + movedRight[2] - 1)
              {
                canGrowRight = false;
              }
              else
              {
                squares.setElementAt(movedRight, squares.indexOf(sRight));
              }
            }
            else
            {
              squares.setElementAt(movedRight, squares.indexOf(sRight));
            }
          }
        }

        // No extension possible: clear this rectangle from the work grid
        if (!canGrowRight && !canGrowLeft && !canGrowUp)
        {
          // Erasing zeroes the area in workGrid so that rectangles visited later cannot grow into
          // it, and it drops other entries whose top-left lies inside.
          int[] rect = (int[]) squares.elementAt(sqIdx);
          eraseRectangle(workGrid, squares, rect);
          // Rectangles dropped below this one shift it down the list
          sqIdx = squares.indexOf(rect);
        }
      }

      // Clear the known rectangles, look for new ones, then restore the work grid
      int[][] saveGrid = new int[13][8];
      // Snapshot of the work grid, restored after new rectangles have been collected.
      for (int r = 0; r < 13; r++)
      {
        for (int c = 0; c < 8; c++)
        {
          saveGrid[r][c] = workGrid[r][c];
        }
      }
      // Erasing every known rectangle leaves only uncovered cells, so the next two passes add only
      // rectangles found outside the known ones.
      for (int sqIdx = 0; sqIdx < squares.size(); sqIdx++)
      {
        int[] rect = (int[]) squares.elementAt(sqIdx);
        eraseRectangle(workGrid, squares, rect);
        sqIdx = squares.indexOf(rect);
      }
      clearIsolated(workGrid);
      collectRectangles(workGrid, squares);
      for (int r = 0; r < 13; r++)
      {
        for (int c = 0; c < 8; c++)
        {
          workGrid[r][c] = saveGrid[r][c];
        }
      }
    }
    else
    {
      // With no known rectangles, new ones are collected directly from the cleaned copy.
      collectRectangles(workGrid, squares);
    }

    Vector cleared = new Vector();
    // Zeroed here so that a call with no pending cells reports 0.
    score = 0;
    Vector pendingCells = new Vector();

    // Collect the cells still marked as pending (-1)
    for (int r = 0; r < 13; r++)
    {
      for (int c = 0; c < 8; c++)
      {
        // -1 marks cells that resolveChainsCore placed as pending; their values are re-read from
        // colorGrid.
        if (groupGrid[r][c] == -1)
        {
          pendingCells.addElement(new byte[]
          {
            (byte) r, (byte) c, colorGrid[r][c]
          });
        }
      }
    }

    if (pendingCells.size() != 0)
    {
      // clearSource is true here because these cells already sit on the grid and must be emptied
      // when they trigger a clear.
      cleared = resolveChainsCore(pendingCells, squares, colorGrid, groupGrid, true);
    }

    return cleared;
  }

  /**
   * Zeroes, in place, cells that cannot belong to a 2x2 or larger block: those with at most one
   * equal neighbour, and those whose equal neighbours run in a straight line only. The scan is
   * row-major, so later cells compare against zeros written into their left or upper neighbours.
   * Example: a cell with equal right and bottom neighbours sums to -2, fits neither line case and
   * stays as a corner.
   */
  private void clearIsolated(int[][] grid)
  {
    for (int r = 0; r < 13; r++)
    {
      for (int c = 0; c < 8; c++)
      {
        // 0 where the neighbour holds the same value, -1 otherwise
        int leftMatch = (c == 0) ? -1 : (grid[r][c - 1] == grid[r][c] ? 0 : -1);
        int rightMatch = (c == 7) ? -1 : (grid[r][c + 1] == grid[r][c] ? 0 : -1);
        int topMatch = (r == 0) ? -1 : (grid[r - 1][c] == grid[r][c] ? 0 : -1);
        int bottomMatch = (r == 12) ? -1 : (grid[r + 1][c] == grid[r][c] ? 0 : -1);

        // The sum is minus the number of non-matching sides, so a value of -3 or -4 means at most
        // one match.
        byte sum = (byte)(leftMatch + rightMatch + topMatch + bottomMatch);

        if (sum <= -3)
        {
          // At most one matching neighbour
          grid[r][c] = 0;
        }
        else if (topMatch == 0 && bottomMatch == 0 && leftMatch == -1 && rightMatch == -1)
        {
          // Matches only above and below
          grid[r][c] = 0;
        }
        else if (topMatch == -1 && bottomMatch == -1 && leftMatch == 0 && rightMatch == 0)
        {
          // Matches only left and right
          grid[r][c] = 0;
        }
      }
    }
  }

  /**
   * Row-major scan that skips 0 and pending -1. Width is measured along row r from c and height
   * down column c; interior cells are not compared. Example: a 3x2 block of group 5 at (4,1) gives
   * {4,1,3,2}.
   */
  private void collectRectangles(int[][] grid, Vector result)
  {
    for (int r = 0; r < 13; r++)
    {
      for (int c = 0; c < 8; c++)
      {
        if (grid[r][c] < 1)
        {
          continue;
        }

        // Measure horizontal extent
        int endCol = c;
        while (endCol < 8 && grid[r][endCol] == grid[r][c])
        {
          endCol++;
        }
        int width = endCol - c;

        // Measure vertical extent
        int endRow = r;
        while (endRow < 13 && grid[endRow][c] == grid[r][c])
        {
          endRow++;
        }
        int height = endRow - r;

        // A run of 1 in either direction is not a rectangle.
        if (width >= 2 && height >= 2)
        {
          result.addElement(new int[]
          {
            r, c, width, height
          });
          // Erase rectangle from working grid
          for (int rr = r; rr <= r + height - 1; rr++)
          {
            for (int cc = c; cc <= c + width - 1; cc++)
            {
              // Zeroing the found area stops its other cells from starting further rectangles.
              grid[rr][cc] = 0;
            }
          }
        }
      }
    }
  }

  /**
   * Zeroes the rectangle's cells and removes every other entry whose top-left lies inside it; rect
   * itself is matched by identity and stays in the vector.
   */
  private void eraseRectangle(int[][] grid, Vector squares, int[] rect)
  {
    for (int r = rect[0]; r <= rect[0] + rect[3] - 1; r++)
    {
      for (int c = rect[1]; c <= rect[1] + rect[2] - 1; c++)
      {
        // Remove any square starting at this cell (except current one)
        for (int i = 0; i < squares.size(); i++)
        {
          int[] otherRect = (int[]) squares.elementAt(i);
          if (rect != otherRect && otherRect[0] == r && otherRect[1] == c)
          {
            squares.removeElementAt(i);
          }
        }
        grid[r][c] = 0;
      }
    }
  }

  /**
   * Cells that trigger a clear are not written to the grids here; only cells that trigger nothing
   * are placed as pending.
   */
  public final Vector resolveChains(Vector newCells, Vector squares, byte[][] colorGrid, int[][] groupGrid)
  {
    return resolveChainsCore(newCells, squares, colorGrid, groupGrid, false);
  }

  /**
   * Input cells are {row, col, value} byte triples. Value 9 clears a whole colour next to it, and
   * other values chain onto a neighbour whose colour is four less; a cell that does neither is
   * written as pending. The first pass removes the value-9 entries from the caller's vector. The
   * method returns {row, col, colour, depth} entries, or null for null or empty input.
   */
  private Vector resolveChainsCore(Vector newCells, Vector squares, byte[][] colorGrid, int[][] groupGrid, boolean clearSource)
  {
    if (newCells == null || newCells.size() == 0)
    {
      return null;
    }

    Vector clearedCells = new Vector();

    // First pass: a cell of value 9 clears every cell of the colour below it, else above it
    for (int cellIdx = 0; cellIdx < newCells.size(); cellIdx++)
    {
      byte[] cell = (byte[]) newCells.elementAt(cellIdx);

      if (cell[2] != 9)
      {
        // Handled in the second pass
        continue;
      }

      // foundUp ends up true whenever any colour was cleared, above or below; foundDown only
      // blocks the check above.
      boolean foundDown = false;
      boolean foundUp = false;

      // Check below
      if (cell[0] != 12 && colorGrid[cell[0] + 1][cell[1]] >= 1 && colorGrid[cell[0] + 1][cell[1]] <= 4)
      {
        // A colour from 1 to 4 directly below takes priority, and fillRegion clears that colour
        // across the whole board, not just the touching cells.
        foundDown = true;
        foundUp = true;
        fillRegion(new int[] { cell[0] + 1, cell[1] }, clearedCells, colorGrid, groupGrid);
      }

      // Check above
      if (cell[0] != 0 && colorGrid[cell[0] - 1][cell[1]] >= 1 && colorGrid[cell[0] - 1][cell[1]] <= 4)
      {
        // The colour above is used only when nothing was cleared from below.
        if (!foundDown)
        {
          foundUp = true;
          fillRegion(new int[] { cell[0] - 1, cell[1] }, clearedCells, colorGrid, groupGrid);
        }
      }

      if (!foundUp)
      {
        // No coloured neighbour: place the cell as pending
        colorGrid[cell[0]][cell[1]] = cell[2];
        groupGrid[cell[0]][cell[1]] = -1;
      }

      // Only with clearSource is the triggering cell's own square emptied.
      if (clearSource && foundUp)
      {
        colorGrid[cell[0]][cell[1]] = 0;
        groupGrid[cell[0]][cell[1]] = 0;
      }

      // Remove processed cell; the next cell moves into its index
      newCells.removeElementAt(cellIdx);
      // Stepping back keeps the next cell, which has moved into this index, from being skipped.
      cellIdx--;
    }

    // One visited array serves the whole flood, so a cell reached from two chains is cleared and
    // recorded once.
    byte[][] floodVisited = new byte[13][8];
    Vector nextCells = new Vector();

    if (newCells.size() != 0)
    {
      for (int cellIdx = 0; cellIdx < newCells.size(); cellIdx++)
      {
        byte[] cell = (byte[]) newCells.elementAt(cellIdx);

        if (cell[2] == 9)
        {
          // Cells of value 9 were handled above
          continue;
        }

        boolean foundChain = false;

        // Check adjacent cells whose colour plus 4 equals this cell's value
        if (cell[0] != 0 && cell[2] == colorGrid[cell[0] - 1][cell[1]] + 4)
        {
          // Example: a cell of value 6 links to a neighbour of colour 2. Every matching side is
          // queued, so one cell can start several chains.
          nextCells.addElement(new byte[] { (byte)(cell[0] - 1), cell[1] });
          foundChain = true;
        }
        if (cell[1] != 7 && cell[2] == colorGrid[cell[0]][cell[1] + 1] + 4)
        {
          nextCells.addElement(new byte[] { cell[0], (byte)(cell[1] + 1) });
          foundChain = true;
        }
        if (cell[0] != 12 && cell[2] == colorGrid[cell[0] + 1][cell[1]] + 4)
        {
          nextCells.addElement(new byte[] { (byte)(cell[0] + 1), cell[1] });
          foundChain = true;
        }
        if (cell[1] != 0 && cell[2] == colorGrid[cell[0]][cell[1] - 1] + 4)
        {
          nextCells.addElement(new byte[] { cell[0], (byte)(cell[1] - 1) });
          foundChain = true;
        }

        if (!foundChain)
        {
          // No chain: place the cell as pending
          colorGrid[cell[0]][cell[1]] = cell[2];
          groupGrid[cell[0]][cell[1]] = -1;
        }

        if (clearSource && foundChain)
        {
          colorGrid[cell[0]][cell[1]] = 0;
          groupGrid[cell[0]][cell[1]] = 0;
        }
      }

      // Flood-fill the found chains
      if (nextCells.size() != 0)
      {
        // Passing depth 1 means the first chain cells are recorded at depth 2, while fillRegion
        // records depth 1.
        floodChain(nextCells, clearedCells, colorGrid, groupGrid, floodVisited, 1);
      }
    }

    // Keep a copy of the cleared cells
    Vector allCells = new Vector();
    for (int i = 0; i < clearedCells.size(); i++)
    {
      // The copy keeps the cleared list, whose contents are then restored unchanged in the same
      // order.
      allCells.addElement(clearedCells.elementAt(i));
    }
    score = 0;

    // Score each rectangle whose top-left cell was cleared
    int lastRectangleArea = 0;
    for (int cellIdx = 0; cellIdx < clearedCells.size(); cellIdx++)
    {
      // A rectangle is scored when a cleared cell sits on its top-left corner, and it is then
      // removed from squares.
      int[] cellData = (int[]) clearedCells.elementAt(cellIdx);
      for (int sqIdx = 0; sqIdx < squares.size(); sqIdx++)
      {
        int[] sq = (int[]) squares.elementAt(sqIdx);
        if (cellData[0] == sq[0] && cellData[1] == sq[1])
        {
          // Example: a 2x2 square scores 15*4 = 60 and a 3x3 square scores 20*9 = 180.
          if (sq[2] == sq[3])
          {
            // Square shape
            score += (15 + (sq[2] - 2) * 5) * (sq[2] * sq[3]);
          }
          else
          {
            // Rectangle shape
            int smallerDim = (sq[2] > sq[3]) ? sq[3] : sq[2];
            // Example: a 2x3 rectangle scores 13*6 = 78 and a 3x4 rectangle scores 16*12 = 192.
            score += (13 + (smallerDim - 2) * 3) * (sq[2] * sq[3]);
          }
          squares.removeElementAt(sqIdx);
          // Each later scored rectangle overwrites this value, so only the last one's area is
          // subtracted below.
          lastRectangleArea = sq[2] * sq[3];
        }
      }
    }

    // Ten points per cleared cell, less the cells of the last scored rectangle
    score += clearedCells.size() * 10;
    // Example: 10 cleared cells including one 2x2 square give 60 + 100 - 40 = 120.
    score -= lastRectangleArea * 10;
    clearedCells.removeAllElements();

    // Refill the result from the copy
    for (int i = 0; i < allCells.size(); i++)
    {
      clearedCells.addElement(allCells.elementAt(i));
    }

    return clearedCells;
  }

  // Clears connected cells of the same group level by level, recording each cell's depth
  private void floodChain(Vector cells, Vector result, byte[][] colorGrid, int[][] groupGrid, byte[][] visited, int depth)
  {
    if (cells.size() == 0)
    {
      return;
    }

    // Each level records depth + 1, so the level passed in at 1 is stored as 2 and its neighbours
    // as 3.
    int nextDepth = depth + 1;
    Vector nextCells = new Vector();

    // Process each cell
    for (int cellIdx = 0; cellIdx < cells.size(); cellIdx++)
    {
      byte[] cell = (byte[]) cells.elementAt(cellIdx);

      // A cell queued twice, whether from two neighbours or two chains, is handled only once.
      if (visited[cell[0]][cell[1]] == 1)
      {
        continue;
      }

      // The group is read before clearing; neighbours are compared against it, while the cleared
      // cell itself now holds 0.
      int group = groupGrid[cell[0]][cell[1]];
      byte color = colorGrid[cell[0]][cell[1]];
      visited[cell[0]][cell[1]] = 1;

      // Clear the cell
      colorGrid[cell[0]][cell[1]] = 0;
      groupGrid[cell[0]][cell[1]] = 0;
      // The colour recorded is the value read before the cell was zeroed.
      result.addElement(new int[] { cell[0], cell[1], color, nextDepth });

      // Add neighbors in the same group
      if (cell[0] != 0 && groupGrid[cell[0] - 1][cell[1]] == group)
      {
        nextCells.addElement(new byte[] { (byte)(cell[0] - 1), cell[1] });
      }
      if (cell[1] != 7 && groupGrid[cell[0]][cell[1] + 1] == group)
      {
        nextCells.addElement(new byte[] { cell[0], (byte)(cell[1] + 1) });
      }
      if (cell[0] != 12 && groupGrid[cell[0] + 1][cell[1]] == group)
      {
        nextCells.addElement(new byte[] { (byte)(cell[0] + 1), cell[1] });
      }
      if (cell[1] != 0 && groupGrid[cell[0]][cell[1] - 1] == group)
      {
        nextCells.addElement(new byte[] { cell[0], (byte)(cell[1] - 1) });
      }
    }

    // Recursion stops when a level queues no neighbour; cleared cells hold group 0, so a nonzero
    // group never requeues them.
    if (nextCells.size() != 0)
    {
      floodChain(nextCells, result, colorGrid, groupGrid, visited, nextDepth);
    }
  }

  // Clears every cell on the board that has the seed cell's colour
  private void fillRegion(int[] seed, Vector result, byte[][] colorGrid, int[][] groupGrid)
  {
    // Cells are matched by colour anywhere on the board, not by connection, and the seed cell is
    // included. Each match is recorded at depth 1.
    byte targetColor = colorGrid[seed[0]][seed[1]];

    for (int r = 0; r < 13; r++)
    {
      for (int c = 0; c < 8; c++)
      {
        if (colorGrid[r][c] == targetColor)
        {
          colorGrid[r][c] = 0;
          groupGrid[r][c] = 0;
          result.addElement(new int[] { r, c, targetColor, 1 });
        }
      }
    }
  }
}
